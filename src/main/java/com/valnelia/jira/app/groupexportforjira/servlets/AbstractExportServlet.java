/*
 * Shared base for the CSV, JSON and Excel export servlets. A subclass's doPost first calls
 * checkAuthentication and writes a 401 through writeResponse when it fails. It then builds a
 * search object from the request with createJiraGroupSearchObject and passes it to the injected
 * group service before rendering the result in its own format.
 */
package com.valnelia.jira.app.groupexportforjira.servlets;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.valnelia.jira.app.commons.util.UserUtil;
import com.valnelia.jira.app.groupexportforjira.api.JiraGroupService;
import com.valnelia.jira.app.groupexportforjira.model.JiraGroupSearchObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractExportServlet extends HttpServlet {

    private static final Logger.Log LOGGER = Logger.getInstance(AbstractExportServlet.class);

    /**
     * Name of the encoding writeResponse uses to turn text into bytes.
     */
    public static final String CHARSET_NAME = StandardCharsets.UTF_8.name();

    @ComponentImport
    protected final UserManager userManager;

    @ComponentImport
    protected final LoginUriProvider loginUriProvider;

    protected final JiraGroupService jiraGroupService;

    @ComponentImport
    protected final JiraAuthenticationContext jiraAuthenticationContext;

    @Inject
    protected AbstractExportServlet(UserManager userManager, LoginUriProvider loginUriProvider,
                                    JiraGroupService jiraGroupService, JiraAuthenticationContext jiraAuthenticationContext) {
        this.userManager = userManager;
        this.loginUriProvider = loginUriProvider;
        this.jiraGroupService = jiraGroupService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
    }

    protected JiraGroupSearchObject createJiraGroupSearchObject(HttpServletRequest request) {
        JiraGroupSearchObject jiraGroupSearchObject = new JiraGroupSearchObject();

        // Form field from the export page. When it is absent the value is null and is passed on as
        // is.
        String searchString = request.getParameter("groupexport_searchstring");

        jiraGroupSearchObject.setSearchString(searchString);
        // Every export sets both offset and page size to -1, whereas the REST search takes them
        // from the client.
        jiraGroupSearchObject.setOffSet(-1);
        jiraGroupSearchObject.setPageSize(-1);

        return jiraGroupSearchObject;
    }

    /**
     * Writes a plain-text body through the raw output stream, so callers must not have called
     * getWriter first; the servlet API forbids using both on one response. A null or blank text is
     * replaced by a fixed placeholder message. Write failures are only logged, so the caller
     * cannot see them.
     */
    protected void writeResponse(HttpServletResponse response, int statusCode, String responseText) {
        if (response == null) {
            throw new IllegalArgumentException("HTTP response is not defined");
        }

        OutputStream outputStream = null;

        try {
            outputStream = response.getOutputStream();
            response.setStatus(statusCode);

            if (StringUtils.isNotBlank(responseText)) {
                outputStream.write(responseText.getBytes(Charset.forName(CHARSET_NAME)));
            } else {
                outputStream.write("No text to write to response".getBytes(Charset.forName(CHARSET_NAME)));
            }

            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            LOGGER.error("Error getting response output stream", e);
        }
    }

    /**
     * Returns true only when Jira reports a logged-in user, SAL resolves a remote profile with a
     * non-null key, and that key is in the Jira administrator group. Each missing piece returns
     * false at once. Unlike RestResource, true here means allowed, and the user comes from the
     * current thread rather than the request.
     */
    protected boolean checkAuthentication() {
        boolean isLoggedIn = jiraAuthenticationContext.isLoggedInUser();

        if (!isLoggedIn) {
            return false;
        } else {
            UserProfile userProfile = userManager.getRemoteUser();
            if (userProfile == null) {
                return false;
            } else {
                UserKey userKey = userProfile.getUserKey();
                if (userKey == null) {
                    return false;
                }

                return UserUtil.isUserInJiraAdministratorGroup(userManager, userKey);
            }
        }
    }
}
