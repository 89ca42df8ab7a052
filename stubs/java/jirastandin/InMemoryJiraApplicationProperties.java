// Part of the stand-in for Jira: Jira's application properties; only the base URL is known.
package jirastandin;

import com.atlassian.jira.config.properties.ApplicationProperties;

public final class InMemoryJiraApplicationProperties implements ApplicationProperties {
    private final Model model;

    InMemoryJiraApplicationProperties(Model model) {
        this.model = model;
    }

    /** "jira.baseurl" is the data file's base URL; other keys have no value. */
    @Override
    public String getString(String key) {
        // Every other key gives null here, unlike Jira.
        return "jira.baseurl".equals(key) ? model.baseUrl : null;
    }
}
