/*
 * Exposes REST operations on a user's stored properties under /userproperties: read, create,
 * update and delete. Each handler first runs the inherited system-admin check, then resolves the
 * target user from the request body's username and normalises the key so it sits under the
 * "jira.meta." prefix. Reads go through the user's extended preferences, while writes and deletes
 * go through the user's property set from UserPropertyManager. Failed validation or a failing
 * storage call comes back as 406 with a JSON map holding an "error" text, and a missing property
 * comes back as 204.
 */
package com.valnelia.jira.app.userexport.rest;

import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserPropertyManager;
import com.atlassian.jira.user.preferences.UserPreferencesManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.jira.app.userexport.model.UserPropertyRequestObject;
import com.opensymphony.module.propertyset.PropertySet;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

@Path("/userproperties")
public class UserPropertyRestResource extends AbstractRestResource
{
    /**
     * Namespace for every property this resource touches; a request key is used as given only when
     * it already starts with this value plus a dot.
     */
    private static final String JIRA_META = "jira.meta";

    @ComponentImport
    private final UserPreferencesManager userPreferencesManager;

    @ComponentImport
    private final UserSearchService userSearchService;

    @ComponentImport
    private final UserPropertyManager userPropertyManager;

    /**
     * The three shared dependencies go to the base class; the rest are kept for the handlers.
     */
    @Inject
    public UserPropertyRestResource(final UserManager userManager, final PluginSettingsFactory pluginSettingsFactory, final TransactionTemplate transactionTemplate,
        final UserPreferencesManager userPreferencesManager, final UserSearchService userSearchService, final UserPropertyManager userPropertyManager) {
        super(userManager, pluginSettingsFactory, transactionTemplate);

        this.userPreferencesManager = userPreferencesManager;
        this.userSearchService = userSearchService;
        this.userPropertyManager = userPropertyManager;
    }

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public Response getProperty(final UserPropertyRequestObject requestObject, @Context final HttpServletRequest request) {
        // A true result from the inherited check means the caller may not proceed, so the handler
        // stops with 401 before reading the body.
        if (checkSystemAdminAuthentication(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // The body may be absent, so each field is read null-safely; the user lookup then runs
        // with a null caller context.
        final String username = requestObject == null ? null : requestObject.getUsername();
        final ApplicationUser applicationUser = userSearchService.getUserByName(null, username);
        final String userProperty = requestObject == null ? null : requestObject.getUserPropertyKey();
        if (applicationUser != null && StringUtils.isNotBlank(userProperty)) {
            String result = null;
            // All four handlers normalise keys the same way: "team" is looked up as
            // "jira.meta.team", while "jira.meta.team" is used unchanged. A key of exactly
            // "jira.meta" lacks the trailing dot and becomes "jira.meta.jira.meta".
            if (userProperty.startsWith(JIRA_META + ".")) {
                result = userPreferencesManager.getExtendedPreferences(applicationUser).getText(userProperty);
            } else {
                result = userPreferencesManager.getExtendedPreferences(applicationUser).getText(JIRA_META + "." + userProperty);
            }
            // A stored but blank text is treated like an absent one and falls through to 204.
            if (StringUtils.isNotBlank(result)) {
                final Map<String, String> finalResult = new HashMap<>();
                finalResult.put("value", result);
                return Response.ok().entity(finalResult).build();
            }
        }
        return Response.noContent().build();
    }

    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public Response createProperty(final UserPropertyRequestObject requestObject, @Context final HttpServletRequest request) {
        if (checkSystemAdminAuthentication(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        final String username = requestObject == null ? null : requestObject.getUsername();
        final ApplicationUser applicationUser = userSearchService.getUserByName(null, username);
        final String userPropertyKey = requestObject == null ? null : requestObject.getUserPropertyKey();
        final String userPropertyValue = requestObject == null ? null : requestObject.getUserPropertyValue();
        if (applicationUser != null && StringUtils.isNotBlank(userPropertyKey) && StringUtils.isNotBlank(userPropertyValue)) {
            // Any exception from obtaining or writing the property set becomes a 406 whose message
            // appends the exception's own message, instead of propagating.
            try {
                if (userPropertyKey.startsWith(JIRA_META + ".")) {
                    userPropertyManager.getPropertySet(applicationUser).setString(userPropertyKey, userPropertyValue);
                } else {
                    userPropertyManager.getPropertySet(applicationUser).setString(JIRA_META + "." + userPropertyKey, userPropertyValue);
                }
            } catch (Exception e) {
                final Map<String, String> error = new HashMap<>();
                error.put("error", "Unable to create Jira user property. " + e.getMessage());
                return Response.status(Response.Status.NOT_ACCEPTABLE).entity(error).build();
            }
            return Response.ok().build();
        }
        // Reached when the user is not found or the key or value is blank; with an absent body the
        // key is concatenated into the message as the text "null".
        final Map<String, String> error = new HashMap<>();
        error.put("error", "Unable to create Jira user property: " + userPropertyKey + " Check your request data.");
        return Response.status(Response.Status.NOT_ACCEPTABLE).entity(error).build();
    }

    @PUT
    @Produces({ MediaType.APPLICATION_JSON })
    public Response updateProperty(final UserPropertyRequestObject requestObject, @Context final HttpServletRequest request) {
        if (checkSystemAdminAuthentication(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        final String username = requestObject == null ? null : requestObject.getUsername();
        final ApplicationUser applicationUser = userSearchService.getUserByName(null, username);
        final String userPropertyKey = requestObject == null ? null : requestObject.getUserPropertyKey();
        final String userPropertyValue = requestObject == null ? null : requestObject.getUserPropertyValue();
        if (applicationUser != null && StringUtils.isNotBlank(userPropertyKey) && StringUtils.isNotBlank(userPropertyValue)) {
            try {
                if (userPropertyKey.startsWith(JIRA_META + ".")) {
                    userPropertyManager.getPropertySet(applicationUser).setString(userPropertyKey, userPropertyValue);
                } else {
                    userPropertyManager.getPropertySet(applicationUser).setString(JIRA_META + "." + userPropertyKey, userPropertyValue);
                }
            } catch (Exception e) {
                final Map<String, String> error = new HashMap<>();
                error.put("error", "Unable to update Jira user property; " + userPropertyKey + " Error: " + e.getMessage());
                return Response.status(Response.Status.NOT_ACCEPTABLE).entity(error).build();
            }
            return Response.ok().build();
        }
        final Map<String, String> error = new HashMap<>();
        error.put("error", "Unable to update Jira user property: " + userPropertyKey + " Check your request data.");
        return Response.status(Response.Status.NOT_ACCEPTABLE).entity(error).build();
    }

    @DELETE
    @Produces({MediaType.APPLICATION_JSON})
    public Response deleteProperty(final UserPropertyRequestObject requestObject, @Context final HttpServletRequest request) {
        if (checkSystemAdminAuthentication(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        final String username = requestObject == null ? null : requestObject.getUsername();
        final ApplicationUser applicationUser = userSearchService.getUserByName(null, username);
        final String userPropertyKey = requestObject == null ? null : requestObject.getUserPropertyKey();
        if (applicationUser != null && StringUtils.isNotBlank(userPropertyKey)) {
            try {
                final PropertySet propertySet = userPropertyManager.getPropertySet(applicationUser);
                // The prefixed key is computed once so the existence check and the removal use the
                // identical key.
                final String propertyKey = userPropertyKey.startsWith(JIRA_META + ".") ? userPropertyKey : JIRA_META + "." + userPropertyKey;
                // Deleting a property that is not stored is not an error: it returns 204, while an
                // actual removal returns 200 with no entity.
                if (!propertySet.exists(propertyKey)) {
                    return Response.noContent().build();
                }
                propertySet.remove(propertyKey);
            } catch (Exception e) {
                final Map<String, String> error = new HashMap<>();
                error.put("error", "Unable to delete Jira user property: " + userPropertyKey + " Error: " + e.getMessage());
                return Response.status(Response.Status.NOT_ACCEPTABLE).entity(error).build();
            }
            return Response.ok().build();
        }
        // An unknown user or a blank key ends here with 406, as in the write handlers.
        final Map<String, String> error = new HashMap<>();
        error.put("error", "Unable to delete Jira user property: " + userPropertyKey + " Check your request data.");
        return Response.status(Response.Status.NOT_ACCEPTABLE).entity(error).build();
    }
}
