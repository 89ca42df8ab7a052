/*
 * Shared base for the export servlets: it turns posted userexport_* form fields into one unpaged
 * search object, gathers every matching user from JiraUserService in 500-user pages, and offers an
 * admin-only check and a plain-text response writer. Each subclass calls checkAuthentication
 * first, then createJiraUserSearchObject and getAllUsers, and serialises the resulting
 * UserExportListResult itself. The four injected collaborators sit in final protected fields, so
 * the servlet holds no per-request state.
 */
package com.valnelia.jira.app.userexport.servlets;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.valnelia.jira.app.commons.util.UserUtil;
import com.valnelia.jira.app.userexport.api.JiraUserService;
import com.valnelia.jira.app.userexport.api.UserExportListResult;
import com.valnelia.jira.app.userexport.api.UsersListResult;
import com.valnelia.jira.app.userexport.impl.UserExportListResultImpl;
import com.valnelia.jira.app.userexport.model.JiraUserObject;
import com.valnelia.jira.app.userexport.model.JiraUserSearchObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractExportServlet extends HttpServlet {

    private static final Logger.Log LOGGER = Logger.getInstance(AbstractExportServlet.class);

    public static final String CHARSET_NAME = StandardCharsets.UTF_8.name();

    @ComponentImport
    protected final UserManager userManager;

    @ComponentImport
    protected final LoginUriProvider loginUriProvider;

    protected final JiraUserService jiraUserService;

    @ComponentImport
    protected final JiraAuthenticationContext jiraAuthenticationContext;

    @Inject
    protected AbstractExportServlet(UserManager userManager, LoginUriProvider loginUriProvider, JiraUserService jiraUserService,
            JiraAuthenticationContext jiraAuthenticationContext) {
        this.userManager = userManager;
        this.loginUriProvider = loginUriProvider;
        this.jiraUserService = jiraUserService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
    }

    /**
     * Reads the userexport_* request parameters into a search object that asks for no paging
     * (offset and page size -1). As a side effect it echoes userexport_token back as a cookie, so
     * it must run before the response is committed.
     */
    protected JiraUserSearchObject createJiraUserSearchObject(HttpServletRequest request, HttpServletResponse response) {
        JiraUserSearchObject jiraUserSearchObject = new JiraUserSearchObject();

        String searchString = request.getParameter("userexport_searchstring");
        String application = request.getParameter("userexport_application");
        String activeUsers = request.getParameter("userexport_activeUsers");
        String inActiveUsers = request.getParameter("userexport_inactiveUsers");
        String group = request.getParameter("userexport_group");
        String ordering = request.getParameter("userexport_ordering");
        String ascending = request.getParameter("userexport_ascending");
        String exportToken = request.getParameter("userexport_token");
        String projectKeysString = request.getParameter("userexport_projectKeys");

        // userexport_projectKeys must be present, since split is called on it directly; a value
        // such as "ABC,XYZ,ABC" becomes the set {ABC, XYZ}, with duplicates dropped and spaces not
        // trimmed.
        Set<String> projectKeys = new HashSet<>(Arrays.asList(projectKeysString.split(",")));

        jiraUserSearchObject.setSearchString(searchString);
        jiraUserSearchObject.setGroup(group);
        jiraUserSearchObject.setApplication(application);
        // Boolean.parseBoolean yields true only for "true" in any letter case; a missing or other
        // value gives false.
        jiraUserSearchObject.setInActiveUsers(Boolean.parseBoolean(inActiveUsers));
        jiraUserSearchObject.setActiveUsers(Boolean.parseBoolean(activeUsers));
        jiraUserSearchObject.setSortProperty(ordering);
        jiraUserSearchObject.setAscending(Boolean.parseBoolean(ascending));
        jiraUserSearchObject.setOffSet(-1);
        jiraUserSearchObject.setPageSize(-1);
        jiraUserSearchObject.setProjectKeys(projectKeys);

        // The cookie is marked Secure and expires after 600 seconds (60 * 10).
        Cookie cookie = new Cookie("userexport_token", exportToken);
        cookie.setSecure(true);
        cookie.setMaxAge(60 * 10);

        response.addCookie(cookie);

        return jiraUserSearchObject;
    }

    /**
     * Fetches the first page of up to 500 users from offset 0 and takes the total match count from
     * it. Further pages are requested only when that first page falls short of the total. The
     * result carries every collected user plus the total from the first call.
     */
    protected UserExportListResult getAllUsers(JiraUserSearchObject jiraUserSearchObject) {
        List<JiraUserObject> userObjects = new ArrayList<>();
        final int pageSize = 500;
        final UsersListResult partialResult = jiraUserService.findUsers(jiraUserSearchObject, 0, pageSize, true);
        userObjects.addAll(partialResult.getUserObjects());
        final int totalSize = partialResult.getResultTotalSize();
        if (userObjects.size() < totalSize) {
            userObjects = buildUsers(jiraUserSearchObject, userObjects, pageSize, pageSize, totalSize);
        }
        return new UserExportListResultImpl(userObjects, totalSize);
    }

    /**
     * Recursively appends one page per call and advances the offset by pageSize. With a total of
     * 1200, the first page gives 500, offset 500 brings it to 1000, and offset 1000 brings it to
     * 1200, which stops the recursion. An empty page also stops it, so the recursion ends even
     * when fewer users come back than the first total promised.
     */
    private List<JiraUserObject> buildUsers(JiraUserSearchObject jiraUserSearchObject, List<JiraUserObject> userObjects, int offSet, int pageSize,
            int totalSize) {
        UsersListResult partialResult = jiraUserService.findUsers(jiraUserSearchObject, offSet, pageSize, true);
        userObjects.addAll(partialResult.getUserObjects());
        if (userObjects.size() < totalSize && !partialResult.getUserObjects().isEmpty()) {
            return buildUsers(jiraUserSearchObject, userObjects, offSet + pageSize, pageSize, totalSize);
        }
        return userObjects;
    }

    /**
     * Writes a plain-text body with the given status, using a fixed message when the text is null,
     * empty or whitespace only. An IOException is logged and swallowed, so the method returns
     * normally either way.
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
     * Returns true only when a user is logged in, the SAL remote user and its key are non-null,
     * and UserUtil.isUserInJiraAdministratorGroup accepts that key. Each failing step returns
     * false instead of throwing.
     */
    protected boolean checkAuthentication() {
        boolean isLoggedIn = jiraAuthenticationContext.isLoggedInUser();

        if (!isLoggedIn) {
            return false;
        }
        UserProfile userProfile = userManager.getRemoteUser();
        if (userProfile == null) {
            return false;
        }
        UserKey userKey = userProfile.getUserKey();
        if (userKey == null) {
            return false;
        }
        return UserUtil.isUserInJiraAdministratorGroup(userManager, userKey);
    }
}
