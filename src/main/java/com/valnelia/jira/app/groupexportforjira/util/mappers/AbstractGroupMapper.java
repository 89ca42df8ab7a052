package com.valnelia.jira.app.groupexportforjira.util.mappers;

import com.atlassian.jira.scheme.Scheme;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base of the group mappers: holds the group name to schemes mapping built by the subclass.
 */
public abstract class AbstractGroupMapper implements GroupMapper {

    private Map<String, Set<Scheme>> groupMapping = new HashMap<>();

    protected void setGroupMapping(Map<String, Set<Scheme>> groupMapping) {
        this.groupMapping = groupMapping != null ? groupMapping : new HashMap<>();
    }

    /**
     * Adds the scheme to the schemes of the group; an entity without group (e.g. "Anyone") is ignored.
     */
    protected void addEntry(Map<String, Set<Scheme>> mapping, String groupName, Scheme scheme) {
        if (groupName == null || scheme == null) {
            return;
        }
        mapping.computeIfAbsent(groupName, key -> new LinkedHashSet<>()).add(scheme);
    }

    @Override
    public Collection<Scheme> getMappedValues(String groupName) {
        Set<Scheme> schemes = groupMapping.get(groupName);
        if (schemes == null) {
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(schemes);
    }
}
