// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.crowd.search.builder;

import com.atlassian.crowd.search.EntityDescriptor;
import com.atlassian.crowd.search.query.membership.MembershipQuery;

public final class QueryBuilder {
    private QueryBuilder() {
    }

    public static <T> PartialMembershipQuery<T> queryFor(Class<T> returnType, EntityDescriptor entityToReturn) {
        return new PartialMembershipQuery<>(returnType, entityToReturn, null, null);
    }

    /** A membership query being built. */
    public static final class PartialMembershipQuery<T> {
        private final Class<T> returnType;
        private final EntityDescriptor entityToReturn;
        private final EntityDescriptor entityToMatch;
        private final String name;

        private PartialMembershipQuery(Class<T> returnType, EntityDescriptor entityToReturn, EntityDescriptor entityToMatch, String name) {
            this.returnType = returnType;
            this.entityToReturn = entityToReturn;
            this.entityToMatch = entityToMatch;
            this.name = name;
        }

        public PartialMembershipQuery<T> childrenOf(EntityDescriptor entityToMatch) {
            return new PartialMembershipQuery<>(returnType, entityToReturn, entityToMatch, name);
        }

        public PartialMembershipQuery<T> withName(String name) {
            return new PartialMembershipQuery<>(returnType, entityToReturn, entityToMatch, name);
        }

        /**
         * Without childrenOf this still gives a MembershipQuery with null entityToMatch; Crowd
         * would give an EntityQuery.
         */
        public MembershipQuery<T> returningAtMost(int maxResults) {
            return new MembershipQuery<>(returnType, entityToReturn, entityToMatch, true, name, maxResults);
        }
    }
}
