/*
 * Declares a single component contract that exposes a name string.
 */
package com.valnelia.jira.app.userexport.api;

public interface MyPluginComponent
{
    String getName();
}
