/*
 * Serves the app's stored configuration over REST at /configuration: a GET returns whatever the
 * persistence service reports, and a POST passes the JSON body to that service and sends back the
 * object it returns. Both handlers call the inherited checkSystemAdminAuthentication first and
 * answer 401 with no body when it returns true, so persistence is not touched in that case. A null
 * result from saving becomes a 400 with a plain-text message.
 */
package com.valnelia.jira.app.userexport.rest;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.jira.app.commons.api.PersistenceService;
import com.valnelia.jira.app.commons.model.persistence.ConfigurationPersistence;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/configuration")
public class ConfigurationRestResource extends AbstractRestResource
{
    private static final Logger.Log LOGGER = Logger.getInstance(ConfigurationRestResource.class);
    private final PersistenceService persistenceService;

    public ConfigurationRestResource(
            UserManager userManager, PluginSettingsFactory pluginSettingsFactory,
            TransactionTemplate transactionTemplate,
            PersistenceService persistenceService
    )
    {
        super(userManager, pluginSettingsFactory, transactionTemplate);
        this.persistenceService = persistenceService;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConfiguration(@Context HttpServletRequest request)
    {
        // A true result ends the request here with 401, before the configuration is read.
        if (checkSystemAdminAuthentication(request))
        {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        LOGGER.debug("Listing Splunk instances...");
        return Response.ok().entity(persistenceService.getConfiguration()).build();
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response saveConfiguration(ConfigurationPersistence configurationPersistence, @Context HttpServletRequest request)
    {
        if (checkSystemAdminAuthentication(request))
        {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        // The service's return value decides the reply: a non-null object is echoed back as the
        // JSON entity, while null falls through to the 400 below.
        ConfigurationPersistence configuration = persistenceService.saveConfiguration(configurationPersistence);

        if (configuration != null)
        {
            LOGGER.debug("Saving configuration...");
            return Response.ok().entity(configuration).build();
        }
        return Response.status(Response.Status.BAD_REQUEST).entity("Unable to save configuration").build();
    }
}
