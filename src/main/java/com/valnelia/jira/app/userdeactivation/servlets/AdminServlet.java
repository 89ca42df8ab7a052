/*
 * Serves the user deactivation admin page. A GET first sends anonymous visitors to the login page
 * and non-administrators to the dashboard, then builds a template context and renders the page.
 * The context tells the page who is logged in, whether the licence is valid and whether a mail
 * server is configured, and it also carries the request itself. Redirect failures are only logged,
 * while rendering and writer failures are logged and rethrown.
 */
package com.valnelia.jira.app.userdeactivation.servlets;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.mail.server.SMTPMailServer;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.atlassian.templaterenderer.RenderingException;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.google.common.collect.Maps;
import com.valnelia.jira.app.commons.util.UserUtil;
import com.valnelia.jira.app.groupexportforjira.api.ApplicationLicenseService;
import com.valnelia.jira.app.groupexportforjira.servlets.ServletUtil;
import com.valnelia.jira.app.userdeactivation.util.MailServerUtil;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminServlet extends HttpServlet
{

    private static final Logger.Log LOGGER = Logger.getInstance(AdminServlet.class);

    /**
     * Host components set through the constructor; the annotation marks each one for import from
     * the host application.
     */
    @ComponentImport
    private final UserManager userManager;
    @ComponentImport
    private final LoginUriProvider loginUriProvider;
    @ComponentImport
    private final TemplateRenderer renderer;
    @ComponentImport
    private final PageBuilderService pageBuilderService;
    @ComponentImport
    private final JiraAuthenticationContext jiraAuthenticationContext;

    /**
     * Supplies the licence flag placed in the template context.
     */
    private final ApplicationLicenseService applicationLicenseService;

    @Inject
    public AdminServlet(UserManager userManager,
                        LoginUriProvider loginUriProvider,
                        TemplateRenderer renderer,
                        PageBuilderService pageBuilderService,
                        JiraAuthenticationContext jiraAuthenticationContext,
                        ApplicationLicenseService applicationLicenseService)
    {
        this.userManager = userManager;
        this.loginUriProvider = loginUriProvider;
        this.renderer = renderer;
        this.pageBuilderService = pageBuilderService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.applicationLicenseService = applicationLicenseService;
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // Verify user is logged in and is an admin, if not, redirect to the appropriate location
        UserProfile userProfile = userManager.getRemoteUser();
        // With no remote user, the request is redirected to login and handling stops; any
        // exception from the redirect is logged rather than thrown.
        if (userProfile == null)
        {
            try
            {
                ServletUtil.redirectToLogin(loginUriProvider, request, response);
            } catch (IOException IOE){
                LOGGER.error("Failed to redirect");
                LOGGER.error(IOE.getMessage());
            }catch (Exception e){
                LOGGER.error(e.getMessage());
            }
            return;
        }
        // The remote user is fetched a second time here, and the administrator check below uses
        // this key.
        UserKey userKey = userManager.getRemoteUser().getUserKey();
        // A missing key, or a user outside the Jira administrators group, is sent to the dashboard
        // instead of the page.
        if (userProfile.getUserKey() == null
                || !(UserUtil.isUserInJiraAdministratorGroup(userManager, userKey)))
        {
            try
            {
                ServletUtil.redirectToDashboard(request, response);
            } catch (IOException IOE){
                LOGGER.error("Failed to redirect");
                LOGGER.error(IOE.getMessage());
            }catch (Exception e){
                LOGGER.error(e.getMessage());
            }
            return;
        }
        // END User Check

        //Check if mail server configured;
        SMTPMailServer mailServer = MailServerUtil.getMailServer();

        // The page's scripts and styles have to be required before rendering so that the page
        // includes them.
        pageBuilderService.assembler().resources().requireWebResource("com.valnelia.jira.app.userexport:userdeactivation-resources");

        Map<String, Object> context = Maps.newHashMap();
        // The template looks up values by these keys, so a key renamed here has to be renamed in
        // the template as well.
        context.put("userDeactivationLoggedInUser", jiraAuthenticationContext.getLoggedInUser().getUsername());

        context.put("exportRequest", request);
        context.put("validLicense", applicationLicenseService.isLicenseValid());
        // Only a boolean is passed, true when a mail server is configured.
        context.put("mailServer", mailServer != null);
        LOGGER.debug("Logged in as: " + jiraAuthenticationContext.getLoggedInUser().getUsername());

        // Set before getWriter is called, because the writer takes its charset from the content
        // type at creation.
        response.setContentType("text/html;charset=utf-8");
        try
        {
            renderer.render("templates/userdeactivation.vm", context, response.getWriter());
        } catch (RenderingException RE)
        {
            LOGGER.error("Couldn't render user deactivation page");
            LOGGER.error(RE.getMessage());
            throw RE;
        }catch (IOException IOE){
            LOGGER.error("Failed to get writer");
            LOGGER.error(IOE.getMessage());
            throw IOE;
        }
    }
}
