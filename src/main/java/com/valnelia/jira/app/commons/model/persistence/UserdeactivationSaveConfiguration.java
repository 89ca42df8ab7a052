/*
 * Plain bean carrying one set of user deactivation settings as single values: two day counts, a
 * mode string and a list of group names to exclude. Unlike the persistence form, it has no XML
 * mapping.
 */
package com.valnelia.jira.app.commons.model.persistence;

import java.util.ArrayList;
import java.util.List;

public class UserdeactivationSaveConfiguration {

    /**
     * Both day counts stay 0 until their setters are called.
     */
    private int daysOfInactivityTillDeactivation;
    private int daysBeforeEmail;
    private String deactivationMode;
    /**
     * Starts as an empty list, so a fresh instance returns an empty list rather than null; the
     * setter can still replace it with null.
     */
    private List<String> groupsToExclude = new ArrayList<>();

    public int getDaysOfInactivityTillDeactivation() {
        return daysOfInactivityTillDeactivation;
    }

    public void setDaysOfInactivityTillDeactivation(int daysOfInactivityTillDeactivation) {
        this.daysOfInactivityTillDeactivation = daysOfInactivityTillDeactivation;
    }

    public int getDaysBeforeEmail() {
        return daysBeforeEmail;
    }

    public void setDaysBeforeEmail(int daysBeforeEmail) {
        this.daysBeforeEmail = daysBeforeEmail;
    }

    public String getDeactivationMode() {
        return deactivationMode;
    }

    public void setDeactivationMode(String deactivationMode) {
        this.deactivationMode = deactivationMode;
    }

    public List<String> getGroupsToExclude() {
        return groupsToExclude;
    }

    public void setGroupsToExclude(List<String> groupsToExclude) {
        this.groupsToExclude = groupsToExclude;
    }
}
