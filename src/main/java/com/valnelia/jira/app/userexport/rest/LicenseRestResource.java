/*
 * Reports the app's licence state at /license as a JSON object with two boolean fields taken from
 * ApplicationLicenseService. Unlike the other resources in this package, the handler does not call
 * checkSystemAdminAuthentication, so it answers 200 for any request that reaches it.
 */
package com.valnelia.jira.app.userexport.rest;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.jira.app.userexport.api.ApplicationLicenseService;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/license")
public class LicenseRestResource extends AbstractRestResource
{
    private static final Logger.Log LOGGER = Logger.getInstance(LicenseRestResource.class);

    private final ApplicationLicenseService applicationLicenseService;

    /**
     * The container builds this resource through this constructor and supplies the licence service
     * along with the base-class dependencies.
     */
    @Inject
    public LicenseRestResource(
            UserManager userManager,
            PluginSettingsFactory pluginSettingsFactory, TransactionTemplate transactionTemplate,
            ApplicationLicenseService applicationLicenseService
    )
    {
        super(userManager, pluginSettingsFactory, transactionTemplate);
        this.applicationLicenseService = applicationLicenseService;
    }

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public Response getLicenseInfo(@Context HttpServletRequest request)
    {
        // Both service methods are called on every request; the map serializes to an object such
        // as {"licenseExists":true,"licenseValid":false}, with key order not fixed by HashMap.
        Map<String, Boolean> result = new HashMap<>();
        result.put("licenseExists", applicationLicenseService.licenseExists());
        result.put("licenseValid", applicationLicenseService.isLicenseValid());

        return Response.ok()
                .entity(result)
                .build();
    }
}
