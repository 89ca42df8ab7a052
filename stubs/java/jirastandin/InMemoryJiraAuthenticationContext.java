// Part of the stand-in for Jira: who is signed in on this thread, and the texts for them.
package jirastandin;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

public final class InMemoryJiraAuthenticationContext implements JiraAuthenticationContext {
    private final Model model;
    private final I18nHelper i18nHelper;

    InMemoryJiraAuthenticationContext(Model model, I18nHelper i18nHelper) {
        this.model = model;
        this.i18nHelper = i18nHelper;
    }

    /** The signed-in user as the model has it now, or null. */
    @Override
    public ApplicationUser getLoggedInUser() {
        return model.user(InMemoryJira.currentUserName());
    }

    @Override
    public boolean isLoggedInUser() {
        return getLoggedInUser() != null;
    }

    @Override
    public I18nHelper getI18nHelper() {
        return i18nHelper;
    }
}
