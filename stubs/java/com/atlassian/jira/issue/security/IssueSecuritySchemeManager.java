// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.jira.issue.security;

import com.atlassian.jira.scheme.SchemeManager;

public interface IssueSecuritySchemeManager extends SchemeManager {
}
