/*
 * Serves a user export as JSON over POST. The request first goes through the base class's
 * authentication check and is answered with 401 if that check fails. Otherwise the servlet sets a
 * JSON content type and, on request, an attachment header. It then builds a search object from the
 * request, fetches the users through the base class, and wraps them with total size, page size and
 * the current date in a JiraUsersResponse. Finally it writes that response as Gson JSON with
 * status 200.
 */
package com.valnelia.jira.app.commons.servlets;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.google.gson.Gson;
import com.valnelia.jira.app.userexport.api.JiraUserService;
import com.valnelia.jira.app.userexport.api.UserExportListResult;
import com.valnelia.jira.app.userexport.model.JiraUserSearchObject;
import com.valnelia.jira.app.userexport.model.JiraUsersResponse;
import com.valnelia.jira.app.userexport.servlets.AbstractExportServlet;

import java.util.Date;
import java.util.UUID;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JsonExportServlet extends AbstractExportServlet {


    @Inject
    public JsonExportServlet(UserManager userManager, LoginUriProvider loginUriProvider, JiraUserService jiraUserService, JiraAuthenticationContext jiraAuthenticationContext) {
        super(userManager, loginUriProvider, jiraUserService, jiraAuthenticationContext);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) {

        // Boolean.parseBoolean is true only for the text true in any letter case. A missing
        // parameter or any other value means the JSON is shown inline rather than downloaded.
        boolean download = Boolean.parseBoolean(request.getParameter("userexport_download"));


        boolean isAuthenticated = checkAuthentication();

        //if not authenticated, return 401 (Not authorized)
        if (!isAuthenticated) {
            writeResponse(response, 401, "Not Authorized");
            return;
        }

        // The random UUID is used only to make the download filename unique. It is generated even
        // when no download is requested.
        UUID uuid = UUID.randomUUID();

        /** Begin building the response **/
        response.setContentType("application/json");

        if (download) {
            // With download=true, the response carries a header such as attachment;
            // filename="jirauserexport-json-<uuid>.json".
            response.setHeader("Content-Disposition", "attachment; filename=\"jirauserexport-json-" + uuid.toString() + ".json\"");
        }

        // The response is passed along with the request, so building the search object has access
        // to both.
        JiraUserSearchObject jiraUserSearchObject = createJiraUserSearchObject(request, response);

        UserExportListResult userExportListResult = getAllUsers(jiraUserSearchObject);

        JiraUsersResponse jiraUsersResponse = new JiraUsersResponse();
        jiraUsersResponse.setJiraUserObjects(userExportListResult.getUserObjects());
        jiraUsersResponse.setTotalSize(userExportListResult.getTotalSize());
        jiraUsersResponse.setPageSize(userExportListResult.getPageSize());
        // The list date is the server's current time at the moment of export, formatted with the
        // response class's shared DATE_FORMAT.
        jiraUsersResponse.setListDate(JiraUsersResponse.DATE_FORMAT.format(new Date()));


        Gson gson = new Gson();

        String jsonResult = gson.toJson(jiraUsersResponse);

        writeResponse(response, 200, jsonResult);
    }


}
