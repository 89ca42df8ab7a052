// Part of the stand-in for Jira: the user picker's search, on the model.
package jirastandin;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.user.search.UserSearchParams;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public final class InMemoryUserSearchService implements UserSearchService {
    private final Model model;

    InMemoryUserSearchService(Model model) {
        this.model = model;
    }

    /**
     * Users whose name, display name or (when the parameters allow) email contains the query, ignoring case; a
     * blank query finds everyone when the parameters allow it, else no one. Then filtered by active state and by
     * the groups of an enabled user filter, in name order, at most maxResults of them.
     */
    @Override
    public List<ApplicationUser> findUsers(String query, UserSearchParams params) {
        boolean blank = query == null || query.isBlank();
        if (blank && !params.allowEmptyQuery()) {
            return new ArrayList<>();
        }
        String wanted = blank ? "" : query.trim().toLowerCase(Locale.ROOT);
        UserFilter filter = params.getUserFilter();
        Predicate<Model.UserRecord> matches = user -> (blank
                || contains(user.name, wanted)
                || contains(user.displayName, wanted)
                || (params.canMatchEmail() && contains(user.email, wanted)))
                && (user.active ? params.includeActive() : params.includeInactive())
                && (filter == null || !filter.isEnabled() || filter.getGroups() == null || filter.getGroups().isEmpty()
                    || user.inAnyGroup(filter.getGroups()));
        List<ApplicationUser> users = model.selectUsers(matches, Model.UserRecord::snapshot);
        Integer max = params.getMaxResults();
        if (max != null && max >= 0 && users.size() > max) {
            return new ArrayList<>(users.subList(0, max));
        }
        return users;
    }

    @Override
    public ApplicationUser getUserByName(JiraServiceContext jiraServiceContext, String name) {
        return model.user(name);
    }

    private static boolean contains(String text, String wanted) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(wanted);
    }
}
