// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.crowd.embedded.api;

/** A search whose results are of type T. */
public interface Query<T> {
    Class<T> getReturnType();
}
