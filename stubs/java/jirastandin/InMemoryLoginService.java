// Part of the stand-in for Jira: the users' login counts and last logins from the data file.
package jirastandin;

import com.atlassian.jira.bc.security.login.LoginInfo;
import com.atlassian.jira.bc.security.login.LoginService;

public final class InMemoryLoginService implements LoginService {
    private final Model model;

    InMemoryLoginService(Model model) {
        this.model = model;
    }

    /** The user's login count (0 when never logged in) and last login time (null then); null for an unknown user. */
    @Override
    public LoginInfo getLoginInfo(String userName) {
        return model.withUser(userName, user -> new Entities.JiraLoginInfo(user.loginCount, user.lastLoginTime));
    }
}
