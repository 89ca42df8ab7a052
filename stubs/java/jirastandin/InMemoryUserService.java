// Part of the stand-in for Jira: builds changed copies of users (stored only by the user manager's updateUser).
package jirastandin;

import com.atlassian.jira.bc.user.UserService;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUserBuilder;

public final class InMemoryUserService implements UserService {

    @Override
    public ApplicationUserBuilder newUserBuilder(ApplicationUser user) {
        return new ApplicationUserBuilder() {
            private JiraUser copy = JiraUser.copyOf(user);

            @Override
            public ApplicationUserBuilder active(boolean active) {
                copy = copy.withActive(active);
                return this;
            }

            @Override
            public ApplicationUser build() {
                return copy;
            }
        };
    }
}
