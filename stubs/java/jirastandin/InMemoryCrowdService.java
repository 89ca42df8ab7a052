// Part of the stand-in for Jira: Crowd's user search, evaluated on the model.
package jirastandin;

import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.embedded.api.Query;
import com.atlassian.crowd.embedded.api.SearchRestriction;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.crowd.search.EntityDescriptor;
import com.atlassian.crowd.search.query.entity.UserQuery;
import com.atlassian.crowd.search.query.entity.restriction.BooleanRestriction;
import com.atlassian.crowd.search.query.entity.restriction.MatchMode;
import com.atlassian.crowd.search.query.entity.restriction.PropertyRestriction;
import com.atlassian.crowd.search.query.membership.MembershipQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;

public final class InMemoryCrowdService implements CrowdService {
    private final Model model;

    InMemoryCrowdService(Model model) {
        this.model = model;
    }

    /**
     * Users matching a UserQuery, or the users that are members of a group for a MembershipQuery; as names or as
     * Crowd users, whichever the query's return type is, in name order.
     */
    @Override
    public <T> Iterable<T> search(Query<T> query) {
        Function<Model.UserRecord, T> result = resultOf(query.getReturnType());
        if (query instanceof UserQuery) {
            UserQuery<T> userQuery = (UserQuery<T>) query;
            Predicate<Model.UserRecord> filter = matcher(userQuery.getSearchRestriction());
            return page(model.selectUsers(filter, result), userQuery.getStartIndex(), userQuery.getMaxResults());
        }
        if (query instanceof MembershipQuery) {
            MembershipQuery<T> membership = (MembershipQuery<T>) query;
            if (!membership.isFindChildren() || !isUser(membership.getEntityToReturn())
                    || isUser(membership.getEntityToMatch())) {
                throw new UnsupportedOperationException("Only the users that are members of a group can be searched");
            }
            String group = membership.getEntityNameToMatch();
            List<T> members = model.selectUsers(user -> group != null && user.groups.contains(group), result);
            // Only the maximum is applied; the query's start index is ignored, so every page
            // starts at the first member, unlike Crowd, which skips the first startIndex results.
            return page(members, 0, membership.getMaxResults());
        }
        // Group searches and any other query type throw here, while Crowd answers them.
        throw new UnsupportedOperationException("Unsupported query: " + query);
    }

    @Override
    public User getUser(String name) {
        JiraUser user = model.user(name);
        return user == null ? null : user.getDirectoryUser();
    }

    private static boolean isUser(EntityDescriptor entity) {
        return entity != null && "USER".equals(entity.getEntityType());
    }

    @SuppressWarnings("unchecked")
    private static <T> Function<Model.UserRecord, T> resultOf(Class<T> returnType) {
        if (returnType == String.class) {
            return user -> (T) user.name;
        }
        if (returnType.isAssignableFrom(Entities.CrowdUser.class)) {
            return user -> (T) user.snapshot().getDirectoryUser();
        }
        throw new UnsupportedOperationException("Users can't be returned as " + returnType.getName());
    }

    /** A fresh, modifiable list (callers may remove from it), cut to the page. */
    private static <T> List<T> page(List<T> all, int startIndex, int maxResults) {
        int from = Math.min(Math.max(startIndex, 0), all.size());
        int to = maxResults < 0 ? all.size() : (int) Math.min((long) from + maxResults, all.size());
        return new ArrayList<>(all.subList(from, to));
    }

    private static Predicate<Model.UserRecord> matcher(SearchRestriction restriction) {
        if (restriction == null) {
            return user -> true;
        }
        if (restriction instanceof BooleanRestriction) {
            BooleanRestriction bool = (BooleanRestriction) restriction;
            List<Predicate<Model.UserRecord>> parts = new ArrayList<>();
            if (bool.getRestrictions() != null) {
                bool.getRestrictions().forEach(part -> parts.add(matcher(part)));
            }
            if (parts.isEmpty()) {
                return user -> true;
            }
            return bool.getBooleanLogic() == BooleanRestriction.BooleanLogic.AND
                    ? user -> parts.stream().allMatch(part -> part.test(user))
                    : user -> parts.stream().anyMatch(part -> part.test(user));
        }
        if (restriction instanceof PropertyRestriction) {
            return propertyMatcher((PropertyRestriction<?>) restriction);
        }
        throw new UnsupportedOperationException("Unsupported restriction: " + restriction);
    }

    private static Predicate<Model.UserRecord> propertyMatcher(PropertyRestriction<?> restriction) {
        String property = restriction.getProperty().getPropertyName();
        MatchMode mode = restriction.getMatchMode();
        Object value = restriction.getValue();
        if ("active".equals(property) && mode == MatchMode.EXACTLY_MATCHES) {
            return user -> value != null && value.equals(user.active);
        }
        Function<Model.UserRecord, String> text;
        switch (property) {
            case "name": text = user -> user.name; break;
            case "email": text = user -> user.email; break;
            case "displayName": text = user -> user.displayName; break;
            default: throw new UnsupportedOperationException("Unsupported restriction on " + property + " " + mode);
        }
        String wanted = value == null ? null : value.toString().toLowerCase(Locale.ROOT);
        return user -> {
            String actual = text.apply(user);
            if (actual == null || wanted == null) {
                return false;
            }
            actual = actual.toLowerCase(Locale.ROOT);
            // Match modes other than CONTAINS are tested as equality ignoring case, so STARTS_WITH
            // needs the whole value here, unlike Crowd, where a prefix matches.
            return mode == MatchMode.CONTAINS ? actual.contains(wanted) : actual.equals(wanted);
        };
    }
}
