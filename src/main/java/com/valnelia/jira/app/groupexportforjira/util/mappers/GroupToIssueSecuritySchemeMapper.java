/*
 * Maps each group name to the issue security schemes holding a "group" entity that names it. The
 * map is built once: init walks every scheme the manager returns and files a scheme under the
 * parameter of each such entity, and the result goes to the base class, which answers the lookups.
 */
package com.valnelia.jira.app.groupexportforjira.util.mappers;

import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupToIssueSecuritySchemeMapper extends AbstractGroupMapper {

    public static final String GROUP = "group";
    private final IssueSecuritySchemeManager issueSecuritySchemeManager;

    public GroupToIssueSecuritySchemeMapper(IssueSecuritySchemeManager issueSecuritySchemeManager) {
        this.issueSecuritySchemeManager = issueSecuritySchemeManager;
        // Must follow the field assignment, because init reads the manager.
        setGroupMapping(init());
    }

    private Map<String, Set<com.atlassian.jira.scheme.Scheme>> init() {
        Map<String, Set<com.atlassian.jira.scheme.Scheme>> mapping = new HashMap<>();
        List<Scheme> schemes = issueSecuritySchemeManager.getSchemeObjects();
        for(Scheme issueSecurityScheme : schemes) {
            Collection<SchemeEntity> entities = issueSecurityScheme.getEntities();
            for(SchemeEntity issueSecurityRecord : entities) {
                if (GROUP.equals(issueSecurityRecord.getType())) {
                    // Several entities naming one group add the same scheme to a set, so it is
                    // listed once.
                    addEntry(mapping, issueSecurityRecord.getParameter(), issueSecurityScheme);
                }
            }
        }
        return mapping;
    }
}
