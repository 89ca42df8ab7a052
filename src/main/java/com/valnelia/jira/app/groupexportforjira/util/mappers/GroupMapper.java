/*
 * Contract for looking up the schemes tied to a group name.
 */
package com.valnelia.jira.app.groupexportforjira.util.mappers;

import com.atlassian.jira.scheme.Scheme;

import java.util.Collection;

public interface GroupMapper {
    Collection<Scheme> getMappedValues(String groupName);
}
