/*
 * Wraps a list of group id and name pairs that JAXB writes as repeated responseObjects elements;
 * each pair is the nested static class, bound the same way by field access to elements named after
 * its fields. The list is null until set, and both ids and names are plain strings.
 */
package com.valnelia.jira.app.userexport.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class GroupSimpleResponse
{
    @XmlElement
    private List<GroupSimpleResponseObject> responseObjects;

    public List<GroupSimpleResponseObject> getResponseObjects() {
        return responseObjects;
    }

    public void setResponseObjects(List<GroupSimpleResponseObject> responseObjects) {
        this.responseObjects = responseObjects;
    }

    /**
     * Static, because JAXB cannot create an instance of a non-static inner class.
     */
    @XmlRootElement
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class GroupSimpleResponseObject
    {
        @XmlElement
        private String groupId;

        @XmlElement
        private String groupName;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }
    }
}
