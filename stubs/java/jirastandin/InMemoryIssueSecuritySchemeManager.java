// Part of the stand-in for Jira: the issue security schemes of the data file.
package jirastandin;

import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.scheme.Scheme;

import java.util.List;

public final class InMemoryIssueSecuritySchemeManager implements IssueSecuritySchemeManager {
    private final Model model;

    InMemoryIssueSecuritySchemeManager(Model model) {
        this.model = model;
    }

    @Override
    public List<Scheme> getSchemeObjects() {
        return model.issueSecuritySchemes;
    }
}
