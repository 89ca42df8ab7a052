// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.crowd.embedded.api;

/** A condition of a search. */
public interface SearchRestriction {
}
