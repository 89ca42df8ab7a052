/*
 * Base REST resource that holds injected Jira user, plugin-settings and transaction services, plus
 * an admin check for incoming requests. checkSystemAdminAuthentication gets the caller's user key
 * from the request. It returns true when no user is logged in or the user is not in the Jira
 * administrator group. It returns false, and writes a debug log line, when the user is in that
 * group.
 */
package com.valnelia.jira.app.userdeactivation.rest;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.jira.app.commons.util.UserUtil;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

public class RestResource {
    private static final Logger.Log LOGGER = Logger.getInstance(com.valnelia.jira.app.groupexportforjira.rest.RestResource.class);
    @ComponentImport
    protected UserManager userManager;
    @ComponentImport
    protected PluginSettingsFactory pluginSettingsFactory;
    @ComponentImport
    protected TransactionTemplate transactionTemplate;

    @Inject
    public RestResource(UserManager userManager, PluginSettingsFactory pluginSettingsFactory,
                        TransactionTemplate transactionTemplate) {
        this.userManager = userManager;
        this.pluginSettingsFactory = pluginSettingsFactory;
        this.transactionTemplate = transactionTemplate;
    }

    protected boolean checkSystemAdminAuthentication(@Context HttpServletRequest request) {
        UserKey userKey = userManager.getRemoteUserKey(request);
        // The null check comes first, so the group lookup and the log line never get a missing
        // key.
        if (userKey == null || !UserUtil.isUserInJiraAdministratorGroup(userManager, userKey)) {
            return true;
        } else {
            LOGGER.debug("Authentication success for " + userKey.getStringValue());
            return false;
        }
    }

}
