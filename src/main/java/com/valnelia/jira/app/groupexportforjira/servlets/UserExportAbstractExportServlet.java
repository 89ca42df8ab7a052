/*
 * Shared base for the user export servlets. It turns request parameters into a user search,
 * gathers every matching user by paging through the user service 500 at a time, writes plain-text
 * status replies and decides whether the caller may export. Each subclass's doPost calls
 * checkAuthentication first, then createJiraUserSearchObject before writing any body bytes,
 * because that method adds a cookie. It then calls getAllUsers and renders the returned list in
 * its own format. The injected services sit in final fields shared by every request, and the class
 * keeps no per-request state.
 */
package com.valnelia.jira.app.groupexportforjira.servlets;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.valnelia.jira.app.commons.util.UserUtil;
import com.valnelia.jira.app.groupexportforjira.api.JiraUserService;
import com.valnelia.jira.app.groupexportforjira.api.UserExportListResult;
import com.valnelia.jira.app.groupexportforjira.api.UsersListResult;
import com.valnelia.jira.app.groupexportforjira.impl.UserExportListResultImpl;
import com.valnelia.jira.app.groupexportforjira.model.JiraUserObject;
import com.valnelia.jira.app.groupexportforjira.model.JiraUserSearchObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public abstract class UserExportAbstractExportServlet extends HttpServlet {

    /**
     * BASIC LOGGER STRAIGHT FROM JIRA
     */
    private static final com.atlassian.extras.common.log.Logger.Log LOGGER = com.atlassian.extras.common.log.Logger.getInstance(AbstractExportServlet.class);

    /**
     * Name of the charset to use in responses
     */
    public final static String CHARSET_NAME = StandardCharsets.UTF_8.name();

    /**
     * User manager
     */
    @ComponentImport
    protected final UserManager userManager;

    /**
     * Login URI provider
     */
    @ComponentImport
    protected final LoginUriProvider loginUriProvider;

    /**
     * Java service for jira user service
     */
    protected final JiraUserService jiraUserService;

    /**
     * Jira authentication context
     */
    @ComponentImport
    protected final JiraAuthenticationContext jiraAuthenticationContext;

    /**
     * Constructor
     *
     * @param userManager
     * @param loginUriProvider
     * @param jiraUserService
     * @param jiraAuthenticationContext
     */
    @Inject
    protected UserExportAbstractExportServlet(final UserManager userManager,
                                              final LoginUriProvider loginUriProvider,
                                              final JiraUserService jiraUserService,
                                              final JiraAuthenticationContext jiraAuthenticationContext) {
        this.userManager = userManager;
        this.loginUriProvider = loginUriProvider;
        this.jiraUserService = jiraUserService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
    }

    /**
     * Builds the search from request parameters prefixed with userexport_. A missing text
     * parameter stays null and is passed on unchanged.
     */
    protected JiraUserSearchObject createJiraUserSearchObject(HttpServletRequest request, HttpServletResponse response) {

        final JiraUserSearchObject jiraUserSearchObject = new JiraUserSearchObject();

        final String searchString = request.getParameter("userexport_searchstring");
        final String application = request.getParameter("userexport_application");
        final String activeUsers = request.getParameter("userexport_activeUsers");
        final String inActiveUsers = request.getParameter("userexport_inactiveUsers");
        final String group = request.getParameter("userexport_group");

        final String ordering = request.getParameter("userexport_ordering");
        final String ascending = request.getParameter("userexport_ascending");

        final String exportToken = request.getParameter("userexport_token");

        jiraUserSearchObject.setSearchString(searchString);
        jiraUserSearchObject.setGroup(group);
        jiraUserSearchObject.setApplication(application);

        // Boolean.valueOf yields true only for the text "true" in any case, so a missing or
        // misspelt flag such as "yes" means false.
        jiraUserSearchObject.setInActiveUsers(Boolean.valueOf(inActiveUsers));
        jiraUserSearchObject.setActiveUsers(Boolean.valueOf(activeUsers));

        jiraUserSearchObject.setSortProperty(ordering);
        jiraUserSearchObject.setAscending(Boolean.valueOf(ascending));

        // Minus one is stored as offset and page size on the object. getAllUsers passes its own
        // offset and page size to findUsers as separate arguments.
        jiraUserSearchObject.setOffSet(-1);
        jiraUserSearchObject.setPageSize(-1);

        // The client-supplied export token comes back as a cookie that is kept for 600 seconds and
        // is marked secure, so it is only sent over HTTPS.
        final Cookie cookie = new Cookie("userexport_token", exportToken);

        cookie.setSecure(true);
        cookie.setMaxAge(600);

        // Cookies travel in headers, so this must run before the response is committed. The
        // subclasses call it after getting the stream or writer but before writing any body bytes.
        response.addCookie(cookie);

        return jiraUserSearchObject;
    }

    /**
     * Fetches the first page of 500 at offset 0; if the total reported by that page exceeds 500,
     * it hands the growing list to buildUsers for the rest. For a total of 1200, findUsers is
     * called at offsets 0, 500 and 1000. For exactly 500 it is called once, since 0 + 500 < 500 is
     * false.
     */
    protected UserExportListResult getAllUsers(JiraUserSearchObject jiraUserSearchObject) {

        List<JiraUserObject> userObjects = new ArrayList<>();

        final int offSet = 0;
        final int pageSize = 500;

        final UsersListResult partialResult = jiraUserService.findUsers(jiraUserSearchObject, offSet, pageSize);

        userObjects.addAll(partialResult.getUserObjects());

        // The total comes only from the first page, and later calls are bounded by this figure
        // rather than by their own totals.
        final int totalSize = partialResult.getResultTotalSize();

        if (offSet + pageSize < totalSize) {

            userObjects = buildUsers(jiraUserSearchObject, userObjects, offSet + pageSize, pageSize, totalSize);

        }

        // Wraps the collected users together with the total reported by the first page.
        return new UserExportListResultImpl(userObjects, totalSize);
    }

    /**
     * Appends one page to the list it was given, then recurses with the offset moved on by
     * pageSize until offset plus pageSize reaches totalSize. Each further page adds one stack
     * frame. It returns the same list it received, now filled.
     */
    private List<JiraUserObject> buildUsers(JiraUserSearchObject jiraUserSearchObject,
                                            List<JiraUserObject> userObjects,
                                            int offSet, int pageSize, int totalSize) {

        final UsersListResult partialResult = jiraUserService.findUsers(jiraUserSearchObject, offSet, pageSize);

        userObjects.addAll(partialResult.getUserObjects());

        if (offSet + pageSize < totalSize) {
            return buildUsers(jiraUserSearchObject, userObjects, offSet + pageSize, pageSize, totalSize);
        } else {
            return userObjects;
        }
    }

    /**
     * Write message to HTTP response using provided HTTP status code
     *
     * @param response HTTP response
     * @param httpStatusCode HTTP status code
     * @param responseText text to be written as response
     */
    protected void writeResponse(final HttpServletResponse response, final int httpStatusCode, final String responseText) {

        // A null response is rejected at once. Every other failure is an IOException, which is
        // logged and not rethrown.
        if (response == null) {
            throw new IllegalArgumentException("HTTP response is not defined");
        }

        OutputStream outputStream = null;
        try {
            // Uses the byte stream, so it must not be called on a response whose getWriter has
            // already been called: the servlet API allows only one of the two.
            outputStream = response.getOutputStream();

            // The status is set before any byte is written, while it can still take effect.
            response.setStatus(httpStatusCode);

            if (StringUtils.isNotBlank(responseText)) {

                outputStream.write(responseText.getBytes(Charset.forName(CHARSET_NAME)));

            } else {

                // Blank or null text is replaced by a fixed message, so the body is never empty.
                outputStream.write("No text to write to response".getBytes(Charset.forName(CHARSET_NAME)));
            }

            outputStream.flush();
            // Closing the stream ends the response, and the callers return right after.
            outputStream.close();

        } catch (final IOException e) {
            LOGGER.error("Error getting response output stream", e);
        }
    }

    /**
     * Checks that the current user is logged in and belongs to the Jira administrator group
     *
     * @return true if the user may export
     */
    protected boolean checkAuthentication() {

        // Each check below returns false at the first missing piece: not logged in, no remote user
        // profile, or no user key.
        final boolean isLoggedIn = jiraAuthenticationContext.isLoggedInUser();

        if (!isLoggedIn) {
            return false;
        }

        final UserProfile userProfile = userManager.getRemoteUser();

        if (userProfile == null) {
            return false;
        }

        final UserKey userKey = userProfile.getUserKey();

        if (userKey == null) {
            return false;
        }

        // Once a user key is known, the administrator-group check in UserUtil alone decides the
        // answer.
        return UserUtil.isUserInJiraAdministratorGroup(userManager, userKey);
    }
}
