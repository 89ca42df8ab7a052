// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.crowd.search.query.entity.restriction;

import com.atlassian.crowd.embedded.api.SearchRestriction;

import java.util.Collection;

public class BooleanRestriction implements SearchRestriction {
    /** How the restrictions combine. */
    public enum BooleanLogic {
        AND, OR
    }

    private final BooleanLogic booleanLogic;
    private final Collection<SearchRestriction> restrictions;

    public BooleanRestriction(BooleanLogic booleanLogic, Collection<SearchRestriction> restrictions) {
        this.booleanLogic = booleanLogic;
        this.restrictions = restrictions;
    }

    public BooleanLogic getBooleanLogic() {
        return booleanLogic;
    }

    public Collection<SearchRestriction> getRestrictions() {
        return restrictions;
    }
}
