// Part of the stand-in for Jira: SAL's application properties.
package jirastandin;

import com.atlassian.sal.api.ApplicationProperties;

public final class InMemorySalApplicationProperties implements ApplicationProperties {
    private final Model model;

    InMemorySalApplicationProperties(Model model) {
        this.model = model;
    }

    @Override
    public String getBaseUrl() {
        return model.baseUrl;
    }
}
