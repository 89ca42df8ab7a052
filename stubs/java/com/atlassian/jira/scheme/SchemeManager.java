// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.jira.scheme;

import java.util.List;

public interface SchemeManager {
    List<Scheme> getSchemeObjects();
}
