// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.crowd.search.builder;

import com.atlassian.crowd.embedded.api.SearchRestriction;
import com.atlassian.crowd.search.query.entity.restriction.BooleanRestriction;

import java.util.ArrayList;
import java.util.Collection;

public final class Combine {
    private Combine() {
    }

    public static BooleanRestriction anyOf(Collection<SearchRestriction> restrictions) {
        return new BooleanRestriction(BooleanRestriction.BooleanLogic.OR, new ArrayList<>(restrictions));
    }

    public static BooleanRestriction allOf(Collection<SearchRestriction> restrictions) {
        return new BooleanRestriction(BooleanRestriction.BooleanLogic.AND, new ArrayList<>(restrictions));
    }
}
