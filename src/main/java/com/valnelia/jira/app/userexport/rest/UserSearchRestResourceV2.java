/*
 * Exposes three JSON REST endpoints under /users: a paged user search, a total user count and a
 * total group count. Each handler first passes the request to the inherited
 * checkSystemAdminAuthentication and answers 401 with an empty body when it returns true;
 * otherwise it delegates to the injected JiraUserService. The search copies the page contents,
 * paging figures and any error text from the service result into a response object stamped with
 * the current time.
 */
package com.valnelia.jira.app.userexport.rest;

import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.jira.app.userexport.api.JiraUserService;
import com.valnelia.jira.app.userexport.api.UsersListResult;
import com.valnelia.jira.app.userexport.model.JiraUserSearchObject;
import com.valnelia.jira.app.userexport.model.JiraUsersResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

@Path("/users")
public class UserSearchRestResourceV2 extends AbstractRestResource
{
    private final JiraUserService jiraUserService;

    @Inject
    public UserSearchRestResourceV2(final JiraUserService jiraUserService, final UserManager userManager, final PluginSettingsFactory pluginSettingsFactory,
        final TransactionTemplate transactionTemplate) {
        // The base class receives the user manager, settings factory and transaction template;
        // this class keeps only the user service.
        super(userManager, pluginSettingsFactory, transactionTemplate);

        this.jiraUserService = jiraUserService;
    }

    @Path("/find")
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response searchUsers(final JiraUserSearchObject jiraUserSearchObject, @Context final HttpServletRequest request,
        @QueryParam("pageNumber") final int pageNumber, @QueryParam("pageSize") final int pageSize) {
        if (checkSystemAdminAuthentication(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        final UsersListResult listResult = jiraUserService.findUsers(jiraUserSearchObject, pageNumber, pageSize, true);
        final JiraUsersResponse jiraUsersResponse = new JiraUsersResponse();
        jiraUsersResponse.setJiraUserObjects(listResult.getUserObjects());
        jiraUsersResponse.setTotalSize(listResult.getResultTotalSize());
        jiraUsersResponse.setPageSize(listResult.getResultPageSize());
        jiraUsersResponse.setOffSet(listResult.getOffSet());
        // The list date records when this response was built, formatted with the response class's
        // shared DATE_FORMAT.
        jiraUsersResponse.setListDate(JiraUsersResponse.DATE_FORMAT.format(new Date()));
        // Null or whitespace-only error text leaves errorMessage unset, and a non-blank error
        // still goes out with status 200 alongside whatever results were returned.
        if (StringUtils.isNotBlank(listResult.getError())) {
            jiraUsersResponse.setErrorMessage(listResult.getError());
        }

        return Response.ok().entity(jiraUsersResponse).build();
    }

    @Path("/count")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public Response usersCount(@Context final HttpServletRequest request) {
        if (checkSystemAdminAuthentication(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // The single-entry map serializes as a JSON object such as {"size": 42}.
        final Map<String, Integer> result = new HashMap<>();
        result.put("size", jiraUserService.findUserCount());

        return Response.ok().entity(result).build();
    }

    @Path("/group/count")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public Response groupsCount(@Context final HttpServletRequest request) {
        if (checkSystemAdminAuthentication(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // Same {"size": n} shape as the user count, so clients can read both the same way.
        final Map<String, Integer> result = new HashMap<>();
        result.put("size", jiraUserService.findGroupCount());

        return Response.ok().entity(result).build();
    }
}
