/*
 * Holds the project entries of a response as a list that JAXB writes as repeated responseObjects
 * elements, each entry a nested static class with a project id and name bound by field access
 * under the field names. Nothing here fills or checks the list, so it is null until a caller sets
 * it.
 */
package com.valnelia.jira.app.userexport.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ProjectSimpleResponse
{
    @XmlElement
    private List<ProjectSimpleResponseObject> responseObjects;

    public List<ProjectSimpleResponseObject> getResponseObjects() {
        return responseObjects;
    }

    public void setResponseObjects(List<ProjectSimpleResponseObject> responseObjects) {
        this.responseObjects = responseObjects;
    }

    /**
     * Nested as a static class so JAXB can make entries without an outer object.
     */
    @XmlRootElement
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ProjectSimpleResponseObject
    {
        @XmlElement
        private String projectId;

        @XmlElement
        private String projectName;

        public String getProjectId() {
            return projectId;
        }

        public void setProjectId(String projectId) {
            this.projectId = projectId;
        }

        public String getProjectName() {
            return projectName;
        }

        public void setProjectName(String projectName) {
            this.projectName = projectName;
        }
    }
}
