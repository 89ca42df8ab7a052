// Part of the stand-in for Jira: the user directories of the data file.
package jirastandin;

import com.atlassian.crowd.embedded.api.CrowdDirectoryService;
import com.atlassian.crowd.embedded.api.Directory;

public final class InMemoryCrowdDirectoryService implements CrowdDirectoryService {
    private final Model model;

    InMemoryCrowdDirectoryService(Model model) {
        this.model = model;
    }

    /** The directory, or null when there is none with that id. */
    @Override
    public Directory findDirectoryById(long directoryId) {
        return model.directories.get(directoryId);
    }
}
