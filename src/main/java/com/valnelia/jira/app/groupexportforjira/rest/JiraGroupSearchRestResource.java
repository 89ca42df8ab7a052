/*
 * Exposes a POST search endpoint that returns matching groups as JSON. Each call passes three
 * gates in order: the caller must be in the Jira administrator group, the app license must be
 * valid, and only then is the client's search object handed to the group service. The service
 * result is copied into a JiraGroupRestResponse stamped with the current time.
 */
package com.valnelia.jira.app.groupexportforjira.rest;

import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.jira.app.groupexportforjira.api.ApplicationLicenseService;
import com.valnelia.jira.app.groupexportforjira.api.JiraGroupListResult;
import com.valnelia.jira.app.groupexportforjira.api.JiraGroupService;
import com.valnelia.jira.app.groupexportforjira.model.JiraGroupSearchObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

@Path("/search")
public class JiraGroupSearchRestResource extends RestResource {

    private final JiraGroupService jiraGroupService;
    private final ApplicationLicenseService applicationLicenseService;

    @Inject
    public JiraGroupSearchRestResource(JiraGroupService jiraGroupService, UserManager userManager,
                                      PluginSettingsFactory pluginSettingsFactory, TransactionTemplate transactionTemplate,
                                      ApplicationLicenseService applicationLicenseService) {
        super(userManager, pluginSettingsFactory, transactionTemplate);
        this.jiraGroupService = jiraGroupService;
        this.applicationLicenseService = applicationLicenseService;
    }

    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response searchGroups(JiraGroupSearchObject jiraGroupSearchObject, @Context HttpServletRequest request) {
        // The inherited check returns true when the caller is not an administrator, so true here
        // means reject. The request gets a 401 before any license or search work is done.
        if (checkSystemAdminAuthentication(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // An invalid license yields a 403 whose body is a map holding only a "message" entry.
        if (!applicationLicenseService.isLicenseValid()) {
            Map<String, String> licenseMap = new HashMap<>();
            licenseMap.put("message", "License is missing or is invalid");

            return Response.status(Response.Status.FORBIDDEN).entity(licenseMap).build();
        }

        // Unlike the export servlets, the search string, offset and page size come straight from
        // the client's JSON body.
        JiraGroupListResult listResult = jiraGroupService.findGroupsBySearch(jiraGroupSearchObject);
        JiraGroupRestResponse jiraGroupRestResponse = new JiraGroupRestResponse();
        jiraGroupRestResponse.setJiraGroupObjects(listResult.getJiraGroupObjects());
        jiraGroupRestResponse.setTotalSize(listResult.getResultTotalSize());
        jiraGroupRestResponse.setListDate(JiraGroupRestResponse.DATE_FORMAT.format(new Date()));

        // The error text is copied only when it is non-blank, so a null, empty or whitespace-only
        // message leaves the field null. The reply is a 200 in either case.
        if (StringUtils.isNotBlank(listResult.getErrorMessage())) {
            jiraGroupRestResponse.setErrorMessage(listResult.getErrorMessage());
        }

        return Response.ok().entity(jiraGroupRestResponse).build();
    }
}
