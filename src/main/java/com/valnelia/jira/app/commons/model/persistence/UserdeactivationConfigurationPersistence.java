/*
 * JAXB-mapped form of the user deactivation settings, where each setting is kept as a list and the
 * exclusion groups as a list of lists. Binding goes through the fields, so the XML element names
 * differ from the Java field and accessor names.
 */
package com.valnelia.jira.app.commons.model.persistence;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class UserdeactivationConfigurationPersistence {

    /**
     * Serialized as daysOfInactivity; this and the next two lists are independent fields, and
     * nothing in this class keeps their lengths equal.
     */
    @XmlElement(name = "daysOfInactivity", required = true)
    private List<Integer> daysOfInactivityTillDeactivation;

    @XmlElement(name = "daysTillEmail", required = true)
    private List<Integer> daysBeforeEmail;

    @XmlElement(name = "deactivationMode", required = true)
    private List<String> deactivationMode;

    /**
     * The only list not marked required; each inner list holds group names, unlike the flat list
     * in the save model.
     */
    @XmlElement(name = "exclusionGroups")
    private List<List<String>> groupsToExclude;

    public void setDaysOfInactivityTillDeactivation(List<Integer> daysOfInactivityTillDeactivation) {
        this.daysOfInactivityTillDeactivation = daysOfInactivityTillDeactivation;
    }

    public void setDaysBeforeEmail(List<Integer> daysBeforeEmail) {
        this.daysBeforeEmail = daysBeforeEmail;
    }

    public void setDeactivationMode(List<String> deactivationMode) {
        this.deactivationMode = deactivationMode;
    }

    public void setGroupsToExclude(List<List<String>> groupsToExclude) {
        this.groupsToExclude = groupsToExclude;
    }

    public List<List<String>> getGroupsToExclude() {
        return groupsToExclude;
    }

    public List<Integer> getDaysBeforeEmail() {
        return daysBeforeEmail;
    }

    public List<Integer> getDaysOfInactivityTillDeactivation() {
        return daysOfInactivityTillDeactivation;
    }

    public List<String> getDeactivationMode() {
        return deactivationMode;
    }
}
