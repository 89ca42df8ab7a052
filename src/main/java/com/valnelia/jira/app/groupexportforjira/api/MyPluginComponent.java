/*
 * Contract for a component that exposes only a name string.
 */
package com.valnelia.jira.app.groupexportforjira.api;

public interface MyPluginComponent
{
    String getName();
}
