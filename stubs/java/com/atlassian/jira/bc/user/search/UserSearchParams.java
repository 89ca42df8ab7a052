// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.jira.bc.user.search;

import com.atlassian.jira.user.UserFilter;

public final class UserSearchParams {
    private final boolean allowEmptyQuery;
    private final boolean includeActive;
    private final boolean includeInactive;
    private final boolean canMatchEmail;
    private final boolean ignorePermissionCheck;
    private final Integer maxResults;
    private final UserFilter userFilter;

    private UserSearchParams(Builder builder) {
        this.allowEmptyQuery = builder.allowEmptyQuery;
        this.includeActive = builder.includeActive;
        this.includeInactive = builder.includeInactive;
        this.canMatchEmail = builder.canMatchEmail;
        this.ignorePermissionCheck = builder.ignorePermissionCheck;
        this.maxResults = builder.maxResults;
        this.userFilter = builder.userFilter;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean allowEmptyQuery() {
        return allowEmptyQuery;
    }

    public boolean includeActive() {
        return includeActive;
    }

    public boolean includeInactive() {
        return includeInactive;
    }

    public boolean canMatchEmail() {
        return canMatchEmail;
    }

    public boolean ignorePermissionCheck() {
        return ignorePermissionCheck;
    }

    public Integer getMaxResults() {
        return maxResults;
    }

    public UserFilter getUserFilter() {
        return userFilter;
    }

    /** Builds the parameters of a user search. */
    public static final class Builder {
        private boolean allowEmptyQuery;
        private boolean includeActive = true;
        private boolean includeInactive;
        private boolean canMatchEmail;
        private boolean ignorePermissionCheck;
        private Integer maxResults;
        private UserFilter userFilter;

        public Builder allowEmptyQuery(boolean allowEmptyQuery) {
            this.allowEmptyQuery = allowEmptyQuery;
            return this;
        }

        public Builder includeActive(boolean includeActive) {
            this.includeActive = includeActive;
            return this;
        }

        public Builder includeInactive(boolean includeInactive) {
            this.includeInactive = includeInactive;
            return this;
        }

        public Builder canMatchEmail(boolean canMatchEmail) {
            this.canMatchEmail = canMatchEmail;
            return this;
        }

        public Builder ignorePermissionCheck(boolean ignorePermissionCheck) {
            this.ignorePermissionCheck = ignorePermissionCheck;
            return this;
        }

        public Builder maxResults(Integer maxResults) {
            this.maxResults = maxResults;
            return this;
        }

        public Builder filter(UserFilter userFilter) {
            this.userFilter = userFilter;
            return this;
        }

        public UserSearchParams build() {
            return new UserSearchParams(this);
        }
    }
}
