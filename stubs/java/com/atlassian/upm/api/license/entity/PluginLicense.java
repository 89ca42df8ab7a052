// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.upm.api.license.entity;

public interface PluginLicense {
    boolean isValid();

    boolean isEvaluation();
}
