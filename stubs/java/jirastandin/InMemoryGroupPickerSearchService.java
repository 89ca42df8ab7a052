// Part of the stand-in for Jira: the group picker's search, on the model.
package jirastandin;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.bc.group.search.GroupPickerSearchService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class InMemoryGroupPickerSearchService implements GroupPickerSearchService {
    private final Model model;

    InMemoryGroupPickerSearchService(Model model) {
        this.model = model;
    }

    /** The groups whose name contains the query, ignoring case (all for a blank query), in name order. */
    @Override
    public List<Group> findGroups(String query) {
        String wanted = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Group> groups = new ArrayList<>();
        for (String name : model.groupNames()) {
            if (name.toLowerCase(Locale.ROOT).contains(wanted)) {
                groups.add(new Entities.CrowdGroup(name));
            }
        }
        return groups;
    }
}
