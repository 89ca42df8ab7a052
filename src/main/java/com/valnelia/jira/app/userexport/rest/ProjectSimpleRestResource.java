/*
 * Backs a project picker at /projects/ajaxlist by loading every project from ProjectManager and
 * keeping those whose name contains the query, ignoring case. Each match is returned with the
 * project key as its id and "Name (KEY)" as its label. The request is refused with 401 when the
 * inherited checkSystemAdminAuthentication returns true.
 */
package com.valnelia.jira.app.userexport.rest;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.jira.app.userexport.model.ProjectSimpleResponse;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

@Path("/projects")
public class ProjectSimpleRestResource extends AbstractRestResource
{
    private static final Logger.Log LOGGER = Logger.getInstance(ProjectSimpleRestResource.class);
    @ComponentImport
    private ProjectManager projectManager;

    public ProjectSimpleRestResource(
            UserManager userManager, PluginSettingsFactory pluginSettingsFactory,
            TransactionTemplate transactionTemplate,
            ProjectManager projectManager
    )
    {
        super(userManager, pluginSettingsFactory, transactionTemplate);
        this.projectManager = projectManager;
    }

    @Path("/ajaxlist")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response listProjects(@Context HttpServletRequest request, @QueryParam("query") String query)
    {
        if (checkSystemAdminAuthentication(request))
        {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // Every project is loaded and filtered in memory, so the cost grows with the total project
        // count regardless of the query.
        final List<Project> projects = projectManager.getProjectObjects();

        final ProjectSimpleResponse projectSimpleResponse = new ProjectSimpleResponse();
        ArrayList<ProjectSimpleResponse.ProjectSimpleResponseObject> responses = new ArrayList<ProjectSimpleResponse.ProjectSimpleResponseObject>();

        for (Project project : projects)
        {
            if (project != null)
            {
                // Only the name is matched, not the key: for project "Human Resources" with key
                // "HR", query "res" matches but "hr" does not. A blank or null query drops every
                // project.
                if (StringUtils.isNotBlank(query) && project.getName().toLowerCase().contains(query.toLowerCase()))
                {
                    ProjectSimpleResponse.ProjectSimpleResponseObject responseObject = new ProjectSimpleResponse.ProjectSimpleResponseObject();
                    // The key is the value submitted back, while the name below is only shown,
                    // e.g. "Human Resources (HR)".
                    responseObject.setProjectId(project.getKey());
                    responseObject.setProjectName(project.getName() + " (" + project.getKey() + ")");
                    responses.add(responseObject);
                }
            }
            // Called on every iteration with the same list; with no projects at all the loop never
            // runs and this setter is not called.
            projectSimpleResponse.setResponseObjects(responses);
        }
        LOGGER.debug("Response OK");
        return Response.ok().entity(projectSimpleResponse).build();
    }
}
