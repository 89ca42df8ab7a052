/*
 * Returns matching groups as JSON to an administrator. After authentication, it builds the same
 * JiraGroupRestResponse as the REST search and fills it from the service result. It then
 * serializes the bean with Gson and sends it through the base class's writeResponse as UTF-8
 * bytes.
 */
package com.valnelia.jira.app.groupexportforjira.servlets;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.google.gson.Gson;
import com.valnelia.jira.app.groupexportforjira.api.JiraGroupListResult;
import com.valnelia.jira.app.groupexportforjira.api.JiraGroupService;
import com.valnelia.jira.app.groupexportforjira.model.JiraGroupSearchObject;
import com.valnelia.jira.app.groupexportforjira.rest.JiraGroupRestResponse;

import java.util.Date;
import java.util.UUID;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JsonExportServlet extends AbstractExportServlet {

    private static final Logger.Log LOGGER = Logger.getInstance(JsonExportServlet.class);

    @Inject
    public JsonExportServlet(UserManager userManager, LoginUriProvider loginUriProvider,
                             JiraGroupService jiraGroupService, JiraAuthenticationContext jiraAuthenticationContext) {
        super(userManager, loginUriProvider, jiraGroupService, jiraAuthenticationContext);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) {
        // Only "true", in any letter case, turns the reply into a download; otherwise the JSON is
        // shown inline.
        boolean download = Boolean.parseBoolean(request.getParameter("groupexport_download"));

        boolean isAuthenticated = checkAuthentication();
        if (!isAuthenticated) {
            writeResponse(response, 401, "Not Authorized");
            return;
        }

        UUID uuid = UUID.randomUUID();

        response.setContentType("application/json");

        if (download) {
            response.setHeader("Content-Disposition", "attachment; filename=\"jira-group-export-" + uuid.toString() + ".json\"");
        }

        JiraGroupSearchObject jiraGroupSearchObject = createJiraGroupSearchObject(request);
        JiraGroupListResult jiraGroupListResult = jiraGroupService.findGroupsBySearch(jiraGroupSearchObject);
        // Unlike the REST search, no error message is copied, so any error text the service
        // reports is dropped from this export.
        JiraGroupRestResponse jiraGroupRestResponse = new JiraGroupRestResponse();
        jiraGroupRestResponse.setJiraGroupObjects(jiraGroupListResult.getJiraGroupObjects());
        jiraGroupRestResponse.setTotalSize(jiraGroupListResult.getResultTotalSize());
        jiraGroupRestResponse.setListDate(JiraGroupRestResponse.DATE_FORMAT.format(new Date()));

        // Gson uses field names and ignores the JAXB annotations, so the keys are
        // jiraGroupObjects, totalSize and listDate rather than groups and exportDate. The null
        // errorMessage is left out, because Gson skips nulls by default.
        String jsonResult = new Gson().toJson(jiraGroupRestResponse);

        writeResponse(response, 200, jsonResult);
    }
}
