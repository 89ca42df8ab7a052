/*
 * Serves a Jira admin page for exporting users. A GET request from a logged-in member of the Jira
 * administrator group gets an HTML page rendered from templates/adminUser.vm. Anyone not logged in
 * is sent to login, and other users are sent to the dashboard. Before rendering, the page requires
 * a web resource and builds a template context holding a role key to name map, the logged-in
 * username and the request. All collaborators are injected once through the constructor and kept
 * in final fields, so requests share no mutable state.
 */
package com.valnelia.jira.app.groupexportforjira.servlets;

import com.atlassian.jira.application.ApplicationRole;
import com.atlassian.jira.application.ApplicationRoleManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.google.common.collect.Maps;
import com.valnelia.jira.app.commons.util.UserUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Admin group user export servlet
 *
 */
public class UserExportAdminServlet extends HttpServlet {
    /**
     * BASIC LOGGER STRAIGHT FROM JIRA
     */
    private static final com.atlassian.extras.common.log.Logger.Log LOGGER = com.atlassian.extras.common.log.Logger.getInstance(AdminServlet.class);

    /**
     * User manager
     */
    @ComponentImport
    private final UserManager userManager;

    /**
     * Login URI provider
     */
    @ComponentImport
    private final LoginUriProvider loginUriProvider;

    /**
     * Template renderer
     */
    @ComponentImport
    private final TemplateRenderer renderer;

    /**
     * Page builder service
     */
    @ComponentImport
    private final PageBuilderService pageBuilderService;

    /**
     * Read only by renderApplicationKeys to list the application roles shown on the page.
     */
    @ComponentImport
    private final ApplicationRoleManager applicationRoleManager;

    /**
     * Supplies the logged-in user's username, both for the template context and for the debug log
     * line.
     */
    @ComponentImport
    private final JiraAuthenticationContext jiraAuthenticationContext;

    /**
     * Constructor
     *
     * @param userManager
     * @param loginUriProvider
     * @param renderer
     * @param pageBuilderService
     * @param applicationRoleManager
     * @param jiraAuthenticationContext
     */
    @Inject
    public UserExportAdminServlet(final UserManager userManager,
                                  final LoginUriProvider loginUriProvider,
                                  final TemplateRenderer renderer,
                                  final PageBuilderService pageBuilderService,
                                  final ApplicationRoleManager applicationRoleManager,
                                  final JiraAuthenticationContext jiraAuthenticationContext) {
        this.userManager = userManager;
        this.loginUriProvider = loginUriProvider;
        this.renderer = renderer;
        this.pageBuilderService = pageBuilderService;
        this.applicationRoleManager = applicationRoleManager;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

        final UserProfile userProfile = userManager.getRemoteUser();

        // A null profile means the request has no authenticated user. The return after redirecting
        // stops any page output from being written.
        if (userProfile == null) {
            ServletUtil.redirectToLogin(loginUriProvider, request, response);
            return;
        }

        final UserKey userKey = userManager.getRemoteUser().getUserKey();

        // The || short-circuits, so the administrator group check is never handed a null user key.
        // A logged-in user who is not an administrator goes to the dashboard rather than the login
        // page.
        if (userProfile.getUserKey() == null || !UserUtil.isUserInJiraAdministratorGroup(userManager, userKey)) {

            ServletUtil.redirectToDashboard(request, response);
            return;
        }

        // Registered before rendering so that the assembled page includes this plugin's resources.
        pageBuilderService.assembler().resources().requireWebResource("com.valnelia.jira.app.userexport:userexport-resources:userexport-resources");

        // These keys are the names the template reads. The raw request is passed in whole, so the
        // template can reach its data directly.
        final Map<String, Object> context = Maps.newHashMap();
        context.put("applicationKeys", renderApplicationKeys());
        context.put("userExportLoggedInUser", jiraAuthenticationContext.getLoggedInUser().getUsername());
        context.put("exportRequest", request);

        LOGGER.debug("Logged in as: " + jiraAuthenticationContext.getLoggedInUser().getUsername());

        // Set before getWriter, because the servlet API only applies the utf-8 charset to a writer
        // obtained after the content type is set.
        response.setContentType("text/html;charset=utf-8");
        renderer.render("templates/adminUser.vm", context, response.getWriter());
    }

    /**
     * Builds the map of application role key values to display names that the template receives as
     * applicationKeys.
     */
    private Map<String,String> renderApplicationKeys() {

        final Set<ApplicationRole> applicationRoleSet = applicationRoleManager.getRoles();

        // A null role set becomes an empty map, so the template always receives a map and never
        // null.
        if (applicationRoleSet != null) {

            final Map<String, String> map = new HashMap<>();

            for (final ApplicationRole role : applicationRoleSet) {

                if (role != null) {
                    // HashMap.put keeps the last value, so if two roles share a key value, the
                    // name that survives depends on the set's iteration order.
                    map.put(role.getKey().value(), role.getName());
                }
            }

            return map;

        } else {

            return Collections.emptyMap();
        }
    }
}
