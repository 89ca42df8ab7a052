/*
 * Serves an administrators' page for the user export app. A GET first checks that a remote user is
 * logged in, sending anonymous callers to the login page. It then checks Jira administrator group
 * membership, sending everyone else to the dashboard. For administrators it requests the app's web
 * resources, builds a template context and renders the userexport template as UTF-8 HTML. The
 * context holds the application role keys and names, the logged-in username and the request
 * itself. The six platform components arrive through constructor injection and are only read
 * afterwards.
 */
package com.valnelia.jira.app.userexport.servlets;

import com.atlassian.extras.common.log.Logger;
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
import com.valnelia.jira.app.groupexportforjira.servlets.ServletUtil;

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

public class AdminServlet extends HttpServlet {
    private static final Logger.Log LOGGER = Logger.getInstance(AdminServlet.class);

    @ComponentImport
    private final UserManager userManager;
    @ComponentImport
    private final LoginUriProvider loginUriProvider;
    @ComponentImport
    private final TemplateRenderer renderer;
    @ComponentImport
    private final PageBuilderService pageBuilderService;
    @ComponentImport
    private final ApplicationRoleManager applicationRoleManager;
    @ComponentImport
    private final JiraAuthenticationContext jiraAuthenticationContext;

    @Inject
    public AdminServlet(UserManager userManager, LoginUriProvider loginUriProvider, TemplateRenderer renderer, PageBuilderService pageBuilderService,
                        ApplicationRoleManager applicationRoleManager, JiraAuthenticationContext jiraAuthenticationContext) {
        this.userManager = userManager;
        this.loginUriProvider = loginUriProvider;
        this.renderer = renderer;
        this.pageBuilderService = pageBuilderService;
        this.applicationRoleManager = applicationRoleManager;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
    }

    /**
     * The order matters: the null check on the profile must come first, because both later steps
     * dereference the remote user and the logged-in user.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        UserProfile userProfile = userManager.getRemoteUser();

        if (userProfile == null) {
            ServletUtil.redirectToLogin(this.loginUriProvider, request, response);
            return;
        }

        final UserKey userKey = userManager.getRemoteUser().getUserKey();

        // A profile without a key is redirected like a non-administrator rather than being passed
        // on to the group check.
        if ((userProfile.getUserKey() == null) || (!UserUtil.isUserInJiraAdministratorGroup(userManager, userKey))) {
            ServletUtil.redirectToDashboard(request, response);
            return;
        }

        // Registers the app's scripts and styles with the page being assembled, so the rendered
        // HTML comes with them.
        pageBuilderService.assembler().resources().requireWebResource("com.valnelia.jira.app.userexport:userexport-resources");

        Map<String, Object> context = Maps.newHashMap();
        context.put("applicationKeys", renderApplicationKeys());
        context.put("userExportLoggedInUser", this.jiraAuthenticationContext.getLoggedInUser().getUsername());
        context.put("exportRequest", request);

        LOGGER.debug("Logged in as: " + this.jiraAuthenticationContext.getLoggedInUser().getUsername());

        // The charset has to be set before getWriter is called, otherwise the writer would not
        // encode the template output as UTF-8.
        response.setContentType("text/html;charset=utf-8");
        renderer.render("templates/userexport.vm", context, response.getWriter());
    }

    /**
     * Maps each role key string to its display name. For example, a role keyed "jira-software"
     * named "Jira Software" yields that single entry. Null roles are skipped, a repeated key keeps
     * the last name seen, and a null role set gives an empty map.
     */
    private Map<String, String> renderApplicationKeys() {
        Set<ApplicationRole> applicationRoleSet = applicationRoleManager.getRoles();
        if (applicationRoleSet != null) {
            Map<String, String> map = new HashMap<>();
            for (ApplicationRole role : applicationRoleSet) {
                if (role != null) {
                    map.put(role.getKey().value(), role.getName());
                }
            }
            return map;
        }
        return Collections.emptyMap();
    }
}
