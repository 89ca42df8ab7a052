/*
 * Backs a group picker at /groups/ajaxlist by asking Jira's GroupPickerSearchService for groups
 * matching the query and filtering the result again in this class. Each surviving group becomes a
 * response object whose id and display name are both the group name. The request is refused with
 * 401 when the inherited checkSystemAdminAuthentication returns true.
 */
package com.valnelia.jira.app.userexport.rest;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.extras.common.log.Logger;
import com.atlassian.jira.bc.group.search.GroupPickerSearchService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.jira.app.userexport.model.GroupSimpleResponse;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

@Path("/groups")
public class GroupSimpleRestResource extends AbstractRestResource
{
    private static final Logger.Log LOGGER = Logger.getInstance(GroupSimpleRestResource.class);
    @ComponentImport
    private GroupPickerSearchService groupPickerSearchService;

    public GroupSimpleRestResource(
            UserManager userManager, PluginSettingsFactory pluginSettingsFactory,
            TransactionTemplate transactionTemplate,
            GroupPickerSearchService groupPickerSearchService
    )
    {
        super(userManager, pluginSettingsFactory, transactionTemplate);
        this.groupPickerSearchService = groupPickerSearchService;
    }

    @Path("/ajaxlist")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response listGroups(@Context HttpServletRequest request, @QueryParam("query") String query)
    {
        if (checkSystemAdminAuthentication(request))
        {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // The service's own matching runs first; the loop below narrows its result further.
        final Collection<Group> groups = groupPickerSearchService.findGroups(query);

        final GroupSimpleResponse groupSimpleResponse = new GroupSimpleResponse();
        ArrayList<GroupSimpleResponse.GroupSimpleResponseObject> responses = new ArrayList<GroupSimpleResponse.GroupSimpleResponseObject>();

        // The service result is iterated without a null check on the collection itself, only on
        // each element.
        for (Group group : groups)
        {
            if (group != null)
            {
                // Case-insensitive substring match: query "DEV" keeps "jira-developers" because
                // both sides are lowercased. A null, empty or whitespace-only query fails
                // isNotBlank, so every group is dropped and the list comes back empty.
                if (StringUtils.isNotBlank(query) && group.getName().toLowerCase().contains(query.toLowerCase()))
                {
                    GroupSimpleResponse.GroupSimpleResponseObject responseObject = new GroupSimpleResponse.GroupSimpleResponseObject();
                    // The group name serves as the identifier as well as the label.
                    responseObject.setGroupId(group.getName());
                    responseObject.setGroupName(group.getName());
                    responses.add(responseObject);
                }
            }
            // Called on every iteration with the same list, so the response always points at all
            // matches gathered so far; when the service finds no groups the loop body never runs
            // and this setter is not called.
            groupSimpleResponse.setResponseObjects(responses);
        }
        LOGGER.debug("Response OK");
        return Response.ok().entity(groupSimpleResponse).build();
    }
}
