/*
 * Exposes REST endpoints under /config that read, add and cancel user-deactivation rules, each
 * guarded first by an admin authentication check and then by a license check. A save merges the
 * posted rule into the stored configuration as one more entry in four parallel lists, persists it,
 * and starts a UserDeactivationScheduledTask on a shared single-thread scheduler. The static
 * scheduledFutures list holds the futures in the same order as the stored list entries, so
 * position i in each refers to the same rule. Cancelling removes position i from all of them. The
 * futures exist only in this class's static fields and are shared by every resource instance.
 */
package com.valnelia.jira.app.userdeactivation.rest;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.jira.bc.security.login.LoginService;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.jira.app.commons.api.PersistenceService;
import com.valnelia.jira.app.commons.model.persistence.UserdeactivationConfigurationPersistence;
import com.valnelia.jira.app.commons.model.persistence.UserdeactivationSaveConfiguration;
import com.valnelia.jira.app.groupexportforjira.api.ApplicationLicenseService;
import com.valnelia.jira.app.userdeactivation.scheduled.UserDeactivationScheduledTask;
import com.valnelia.jira.app.userexport.api.JiraUserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * The cancel endpoint adds /schedule to this base path.
 */
@Path("/config")
public class UserDeactivationConfigurationRestResource extends RestResource {

    private static final Logger.Log LOGGER = Logger.getInstance(UserDeactivationConfigurationRestResource.class);
    /**
     * Futures appended in save order. The index of each must match the index of its rule in the
     * stored lists, and cancelScheduledFuture relies on that.
     */
    private static final List<ScheduledFuture<?>> scheduledFutures = new ArrayList<>();

    private final ApplicationLicenseService applicationLicenseService;
    private final PersistenceService persistenceService;
    private final JiraUserService jiraUserService;
    private final LoginService loginService;

    private static final String MISSING_LICENSE_STRING = "License is missing or invalid.";
    private static final String MISSING_LICENSE_KEY = "message";
    /**
     * One thread serves every scheduled task, so deactivation runs execute one after another, and
     * a long run delays the next.
     */
    private static final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);


    /**
     * The user manager, plugin settings and transaction template go to RestResource, whose
     * authentication check each endpoint calls.
     */
    @Inject
    public UserDeactivationConfigurationRestResource(LoginService loginService,
                                                     JiraUserService jiraUserService,
                                                     UserManager userManager, PluginSettingsFactory pluginSettingsFactory,
                                                     TransactionTemplate transactionTemplate, ApplicationLicenseService applicationLicenseService,
                                                     PersistenceService persistenceService) {
        super(userManager, pluginSettingsFactory, transactionTemplate);
        this.applicationLicenseService = applicationLicenseService;
        this.persistenceService = persistenceService;
        this.jiraUserService = jiraUserService;
        this.loginService = loginService;
    }

    /**
     * Adds the given configuration and schedules its task to run daily.
     *
     * @return the {@link UserdeactivationConfigurationPersistence} object
     */
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces(MediaType.APPLICATION_JSON)
    public Response saveConfiguration(UserdeactivationSaveConfiguration userdeactivationSaveConfiguration, @Context HttpServletRequest request) {
        // A true result from checkSystemAdminAuthentication refuses the caller with 401. Only
        // after that passes is the license checked; a failure answers 403 with the JSON body
        // {"message": "License is missing or invalid."}.
        if (this.checkSystemAdminAuthentication(request)) {
            return Response.status(Status.UNAUTHORIZED).build();
        } else if (!this.applicationLicenseService.isLicenseValid()) {
            Map<String, String> licenseMap = new HashMap<>();
            licenseMap.put(MISSING_LICENSE_KEY, MISSING_LICENSE_STRING);
            return Response.status(Status.FORBIDDEN).entity(licenseMap).build();
        }
        // Remove empty and null group names
        if (userdeactivationSaveConfiguration.getGroupsToExclude() != null && userdeactivationSaveConfiguration.getGroupsToExclude().contains("")) {
            List<String> groupsToExclude = userdeactivationSaveConfiguration.getGroupsToExclude();
            // Drops blank and null entries in place; e.g. ["admins", "", null] becomes ["admins"],
            // so no blank group name is stored.
            groupsToExclude.removeAll(Arrays.asList("", null));
            userdeactivationSaveConfiguration.setGroupsToExclude(groupsToExclude);
        }
        // May be null when nothing has been saved yet; setUserdeactivationPersistence then creates
        // a new object.
        UserdeactivationConfigurationPersistence userdeactivationConfigurationPersistence = persistenceService.getUserdeactivationConfiguration();
        userdeactivationConfigurationPersistence = setUserdeactivationPersistence(userdeactivationConfigurationPersistence, userdeactivationSaveConfiguration);
        // The returned object, not the merged input, is what the task and the response use. A null
        // return skips scheduling and answers 500.
        UserdeactivationConfigurationPersistence configuration = persistenceService.saveConfiguration(userdeactivationConfigurationPersistence);
        Runnable task = new UserDeactivationScheduledTask(jiraUserService, loginService, configuration);
        if (configuration != null) {
            LOGGER.debug("Saving configuration...");
            LOGGER.debug(configuration);
            // An initial delay of 0 runs the task at once, then once a day. The task receives the
            // whole saved configuration, not just the new entry.
            ScheduledFuture<?> scheduledFuture = scheduledExecutorService.scheduleAtFixedRate(task, 0, 1, TimeUnit.DAYS);
            // Appended last, matching the entry just appended to the end of each stored list, so
            // both share an index.
            scheduledFutures.add(scheduledFuture);
            return Response.ok().entity(configuration).build();
        }
        return Response.status(Status.INTERNAL_SERVER_ERROR).entity("Unable to save configuration").build();
    }

    /**
     * Appends the posted values to four parallel lists, one rule per index. For example, with two
     * stored rules, a new save puts its days before email, mode, inactivity days and excluded
     * groups at index 2 of each list. A list that is still null is created holding only the new
     * value. The four lists must grow together, or a cancel would remove entries from different
     * rules.
     */
    private UserdeactivationConfigurationPersistence setUserdeactivationPersistence(UserdeactivationConfigurationPersistence userdeactivationConfigurationPersistence, UserdeactivationSaveConfiguration userdeactivationSaveConfiguration) {
        if (userdeactivationConfigurationPersistence == null) {
            userdeactivationConfigurationPersistence = new UserdeactivationConfigurationPersistence();
        }
        if (userdeactivationConfigurationPersistence.getDaysBeforeEmail() == null) {
            userdeactivationConfigurationPersistence.setDaysBeforeEmail(Arrays.asList(userdeactivationSaveConfiguration.getDaysBeforeEmail()));
        } else {
            userdeactivationConfigurationPersistence.getDaysBeforeEmail().add(userdeactivationSaveConfiguration.getDaysBeforeEmail());
        }
        if (userdeactivationConfigurationPersistence.getDeactivationMode() == null) {
            userdeactivationConfigurationPersistence.setDeactivationMode(Arrays.asList(userdeactivationSaveConfiguration.getDeactivationMode()));
        } else {
            userdeactivationConfigurationPersistence.getDeactivationMode().add(userdeactivationSaveConfiguration.getDeactivationMode());
        }
        if (userdeactivationConfigurationPersistence.getDaysOfInactivityTillDeactivation() == null) {
            userdeactivationConfigurationPersistence.setDaysOfInactivityTillDeactivation(Arrays.asList(userdeactivationSaveConfiguration.getDaysOfInactivityTillDeactivation()));
        } else {
            userdeactivationConfigurationPersistence.getDaysOfInactivityTillDeactivation().add(userdeactivationSaveConfiguration.getDaysOfInactivityTillDeactivation());
        }
        if (userdeactivationConfigurationPersistence.getGroupsToExclude() == null) {
            // The posted list is wrapped as one element, which gives a list of lists: each inner
            // list is one rule's excluded groups.
            userdeactivationConfigurationPersistence.setGroupsToExclude(Arrays.asList(userdeactivationSaveConfiguration.getGroupsToExclude()));
        } else {
            userdeactivationConfigurationPersistence.getGroupsToExclude().add(userdeactivationSaveConfiguration.getGroupsToExclude());
        }
        return userdeactivationConfigurationPersistence;
    }

    /**
     * Returns the stored configuration.
     *
     * @return the {@link UserdeactivationConfigurationPersistence} object
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConfiguration(@Context HttpServletRequest request) {
        // Same two guards as saveConfiguration, with the same 401 and 403 answers.
        if (this.checkSystemAdminAuthentication(request)) {
            return Response.status(Status.UNAUTHORIZED).build();
        } else if (!this.applicationLicenseService.isLicenseValid()) {
            Map<String, String> licenseMap = new HashMap<>();
            licenseMap.put(MISSING_LICENSE_KEY, MISSING_LICENSE_STRING);
            return Response.status(Status.FORBIDDEN).entity(licenseMap).build();
        }
        LOGGER.debug("Listing Splunk instances...");
        // Returns the stored configuration as is, including all parallel lists.
        return Response.ok().entity(persistenceService.getUserdeactivationConfiguration()).build();
    }

    /**
     * Cancels the scheduled task at the given index and removes its configuration entries.
     *
     * @return the {@link UserdeactivationConfigurationPersistence} object
     */
    @Path("/schedule")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response cancelScheduledFuture(int index, @Context HttpServletRequest request) {
        // Same guards, then 400 when no task has been scheduled since this class was loaded.
        if (this.checkSystemAdminAuthentication(request)) {
            return Response.status(Status.UNAUTHORIZED).build();
        } else if (!this.applicationLicenseService.isLicenseValid()) {
            Map<String, String> licenseMap = new HashMap<>();
            licenseMap.put(MISSING_LICENSE_KEY, MISSING_LICENSE_STRING);
            return Response.status(Status.FORBIDDEN).entity(licenseMap).build();
        } else if (scheduledFutures == null || scheduledFutures.isEmpty()) {
            return Response.status(Status.BAD_REQUEST).build();
        }
        // The index comes from the request body and addresses both the future list and the four
        // stored lists.
        ScheduledFuture<?> scheduledFuture = scheduledFutures.get(index);
        // cancel(false) stops later runs but lets a run already in progress finish.
        scheduledFuture.cancel(false);
        // Removal shifts later futures down by one, and the stored lists below shift the same way,
        // which keeps the indexes aligned.
        scheduledFutures.remove(index);
        UserdeactivationConfigurationPersistence configuration = persistenceService.getUserdeactivationConfiguration();

        List<List<String>> tmpGroups = configuration.getGroupsToExclude();
        List<String> tmpDeactivationMode = configuration.getDeactivationMode();
        List<Integer> tmpDaysTillInactivity = configuration.getDaysOfInactivityTillDeactivation();
        List<Integer> tmpDaysTillEmail = configuration.getDaysBeforeEmail();
        // Because index is an int, remove(int) removes by position on every list, including the
        // Integer lists, rather than by value.
        tmpGroups.remove(index);
        tmpDeactivationMode.remove(index);
        tmpDaysTillInactivity.remove(index);
        tmpDaysTillEmail.remove(index);
        configuration.setGroupsToExclude(tmpGroups);
        configuration.setDeactivationMode(tmpDeactivationMode);
        configuration.setDaysOfInactivityTillDeactivation(tmpDaysTillInactivity);
        configuration.setDaysBeforeEmail(tmpDaysTillEmail);
        // Persists the shortened lists and returns the saved result. The remaining tasks keep the
        // configuration object they were given when scheduled.
        UserdeactivationConfigurationPersistence result = persistenceService.saveConfiguration(configuration);
        return Response.ok().entity(result).build();
    }

}
