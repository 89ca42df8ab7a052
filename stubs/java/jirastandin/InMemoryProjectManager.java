// Part of the stand-in for Jira: the projects of the data file.
package jirastandin;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;

import java.util.ArrayList;
import java.util.List;

public final class InMemoryProjectManager implements ProjectManager {
    private final Model model;

    InMemoryProjectManager(Model model) {
        this.model = model;
    }

    @Override
    public List<Project> getProjectObjects() {
        return new ArrayList<>(model.projects);
    }

    /** The project with that key (ignoring case), or null. */
    @Override
    public Project getProjectObjByKey(String projectKey) {
        return project(projectKey);
    }

    Entities.JiraProject project(String projectKey) {
        for (Entities.JiraProject project : model.projects) {
            if (project.key().equalsIgnoreCase(projectKey)) {
                return project;
            }
        }
        return null;
    }
}
