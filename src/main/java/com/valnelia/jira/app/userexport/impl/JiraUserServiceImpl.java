/*
 * Searches Jira users by several criteria and turns each match into a JiraUserObject row holding
 * groups, application roles, directory, login details, meta properties and preferred language. It
 * also offers a few admin actions: delete, disable and counts. findUsers builds a Crowd boolean
 * query, wraps the returned names as lazy users, and can intersect them with one group's members.
 * It then filters in memory by application, active state, project browse permission and last
 * login, and pages the result before converting it. findUsersBySearch goes through
 * UserSearchService instead, filters and converts everything, then sorts and slices. Both paths
 * share the project filter, the paging math and the helpers that fill a JiraUserObject.
 */
package com.valnelia.jira.app.userexport.impl;

import com.atlassian.application.api.ApplicationKey;
import com.atlassian.crowd.embedded.api.CrowdDirectoryService;
import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.embedded.api.SearchRestriction;
import com.atlassian.crowd.search.EntityDescriptor;
import com.atlassian.crowd.search.builder.Combine;
import com.atlassian.crowd.search.builder.QueryBuilder;
import com.atlassian.crowd.search.builder.Restriction;
import com.atlassian.crowd.search.query.entity.UserQuery;
import com.atlassian.crowd.search.query.entity.restriction.BooleanRestriction;
import com.atlassian.crowd.search.query.entity.restriction.constants.UserTermKeys;
import com.atlassian.crowd.search.query.membership.MembershipQuery;
import com.atlassian.jira.application.ApplicationAuthorizationService;
import com.atlassian.jira.application.ApplicationRole;
import com.atlassian.jira.application.ApplicationRoleManager;
import com.atlassian.jira.bc.security.login.LoginInfo;
import com.atlassian.jira.bc.security.login.LoginService;
import com.atlassian.jira.bc.user.UserService;
import com.atlassian.jira.bc.user.search.UserSearchParams;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserFilter;
import com.atlassian.jira.user.UserPropertyManager;
import com.atlassian.jira.user.preferences.ExtendedPreferences;
import com.atlassian.jira.user.preferences.UserPreferencesManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.util.thread.JiraThreadLocalUtil;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.valnelia.jira.app.commons.api.PersistenceService;
import com.valnelia.jira.app.commons.util.DateUtil;
import com.valnelia.jira.app.userexport.api.ApplicationLicenseService;
import com.valnelia.jira.app.userexport.api.JiraUserService;
import com.valnelia.jira.app.userexport.api.UsersListResult;
import com.valnelia.jira.app.userexport.model.JiraUserObject;
import com.valnelia.jira.app.userexport.model.JiraUserSearchObject;
import com.valnelia.jira.app.userexport.model.LazyLoadingApplicationUser;
import com.opensymphony.module.propertyset.PropertySet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.log4j.Logger;

/**
 * Exported under the JiraUserService interface and named jiraUserService, so other components
 * reach this class through that interface.
 */
@ExportAsService({JiraUserService.class})
@Named("jiraUserService")
public class JiraUserServiceImpl implements JiraUserService {

    // Used only by deleteUser, which hands it to JiraThreadLocalUtil.postCall; every other message
    // in this class goes through LOGGER.
    private static Logger log = Logger.getLogger(JiraUserServiceImpl.class.getName());
    private static final com.atlassian.extras.common.log.Logger.Log LOGGER = com.atlassian.extras.common.log.Logger.getInstance(JiraUserServiceImpl.class);
    // Renders the last login time at minute precision in applyUserLoginDetails, using
    // FastDateFormat's default time zone and locale.
    private final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd HH:mm");
    // Applied in findUsers only when the caller passes pageSizeLimit: a request for 1000 with the
    // limit becomes 500, while without the limit 1000 is kept.
    public static final int MAX_PAGESIZE = 500;

    @ComponentImport
    private final ApplicationProperties applicationProperties;
    @ComponentImport
    private UserSearchService userSearchService;
    @ComponentImport
    private ApplicationRoleManager applicationRoleManager;
    @ComponentImport
    private GroupManager groupManager;
    @ComponentImport
    private CrowdDirectoryService crowdDirectoryService;
    @ComponentImport
    private ProjectManager projectManager;
    @ComponentImport
    private PermissionManager permissionManager;
    @ComponentImport
    private ApplicationAuthorizationService applicationAuthorizationService;
    @ComponentImport
    private final LoginService loginService;
    @ComponentImport
    private final DateTimeFormatter dateTimeFormatter;
    @ComponentImport
    private final UserPropertyManager userPropertyManager;
    @ComponentImport
    private final UserPreferencesManager userPreferencesManager;
    @ComponentImport
    protected final JiraAuthenticationContext jiraAuthenticationContext;
    @ComponentImport
    protected final UserManager userManager;
    @ComponentImport
    protected final UserUtil userUtil;
    @ComponentImport
    private final UserService userService;

    private final PersistenceService persistenceService;

    // Value returned by getSearchProgress and set back to zero by resetSearchProgress; it is
    // instance state shared by every caller of this component.
    private float searchProgress = 0;

    @ComponentImport
    protected final CrowdService crowdService;
    private final ApplicationLicenseService applicationLicenseService;

    // Every collaborator is supplied by the host container; the constructor only stores them and
    // does no lookups.
    @Inject
    public JiraUserServiceImpl(ApplicationProperties applicationProperties,
                               UserSearchService userSearchService,
                               ApplicationRoleManager applicationRoleManager,
                               GroupManager groupManager,
                               CrowdDirectoryService crowdDirectoryService,
                               ProjectManager projectManager,
                               PermissionManager permissionManager,
                               ApplicationAuthorizationService applicationAuthorizationService,
                               LoginService loginService,
                               DateTimeFormatter dateTimeFormatter,
                               UserPropertyManager userPropertyManager,
                               UserPreferencesManager userPreferencesManager,
                               JiraAuthenticationContext jiraAuthenticationContext,
                               PersistenceService persistenceService,
                               CrowdService crowdService,
                               ApplicationLicenseService applicationLicenseService,
                               UserUtil userUtil,
                               UserManager userManager,
                               UserService userService) {
        this.applicationProperties = applicationProperties;
        this.userSearchService = userSearchService;
        this.applicationRoleManager = applicationRoleManager;
        this.groupManager = groupManager;
        this.crowdDirectoryService = crowdDirectoryService;
        this.projectManager = projectManager;
        this.permissionManager = permissionManager;
        this.applicationAuthorizationService = applicationAuthorizationService;
        this.loginService = loginService;
        this.dateTimeFormatter = dateTimeFormatter;
        this.userPropertyManager = userPropertyManager;
        this.userPreferencesManager = userPreferencesManager;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.userManager = userManager;
        this.persistenceService = persistenceService;
        this.crowdService = crowdService;
        this.applicationLicenseService = applicationLicenseService;
        this.userUtil = userUtil;
        this.userService = userService;
    }

    // Crowd-based search. It runs a single Crowd query for names, narrows the result in memory,
    // and converts only the requested page, so conversion cost depends on the page size rather
    // than on the match count.
    @Override
    public UsersListResult findUsers(final JiraUserSearchObject jiraUserSearchObject, final int offSet, final int pageSize, final boolean pageSizeLimit) {

        // Returned as is for a null search object: total, page size and offset are zero and there
        // is no error text.
        UsersListResult listResult = new UsersListResultImpl(0, 0, 0, Collections.emptyList(), null);

        if (jiraUserSearchObject == null) {
            return listResult;
        }

        // The license is checked before any query runs, so an invalid license yields an empty list
        // carrying the localized error text.
        if (!applicationLicenseService.isLicenseValid()) {
            final String errorText = jiraAuthenticationContext.getI18nHelper().getText("userexport.plugin.admin.invalidlicense");
            return new UsersListResultImpl(0, 0, 0, new ArrayList<>(), errorText);
        }

        final List<JiraUserObject> result = new ArrayList<>();

        final String searchString = jiraUserSearchObject.getSearchString();
        final boolean activeUsers = jiraUserSearchObject.isActiveUsers();
        final boolean inActiveUsers = jiraUserSearchObject.isInActiveUsers();
        final boolean isUserFilterEnabled = jiraUserSearchObject.isUserFilterEnabled();
        final Set<String> groups = jiraUserSearchObject.getGroups();
        final String group = jiraUserSearchObject.getGroup();
        Set<String> projectKeys = jiraUserSearchObject.getProjectKeys();
        final Set<Long> roleIds = jiraUserSearchObject.getRoleIds();
        final UserFilter userFilter = new UserFilter(isUserFilterEnabled, roleIds, groups);
        final String application = jiraUserSearchObject.getApplication();
        String error = null;
        int pageSizeFinal = pageSize;

        if (pageSize > MAX_PAGESIZE && pageSizeLimit) {
            pageSizeFinal = MAX_PAGESIZE;
        }

        // Only values above -1 turn on the login filter below; 0 keeps only users who never logged
        // in, and a positive value is compared against each user's last login time.
        final long daysSinceLastLoginTime = DateUtil.calculateBeforeTimeInMilliseconds(jiraUserSearchObject.getDaysSinceLastLogin());

        List<ApplicationUser> resultList = new ArrayList<>();

        Collection<SearchRestriction> restrictions = new ArrayList<>();
        Collection<SearchRestriction> searchStringRestrictions = new ArrayList<>();

        Collection<SearchRestriction> activeRestrictions = new ArrayList<>();

        // Substring match across email, username and display name, combined with anyOf so a hit on
        // any one field qualifies the user.
        if (StringUtils.isNotBlank(searchString)) {

            searchStringRestrictions.add(Restriction.on(UserTermKeys.EMAIL).containing(searchString));
            searchStringRestrictions.add(Restriction.on(UserTermKeys.USERNAME).containing(searchString));
            searchStringRestrictions.add(Restriction.on(UserTermKeys.DISPLAY_NAME).containing(searchString));
            BooleanRestriction searchCombine = Combine.anyOf(searchStringRestrictions);
            restrictions.add(searchCombine);
        }


        // With both flags set, true and false are both allowed, so the active state does not
        // narrow the query.
        if (activeUsers && inActiveUsers) {
            activeRestrictions.add(Restriction.on(UserTermKeys.ACTIVE).exactlyMatching(true));
            activeRestrictions.add(Restriction.on(UserTermKeys.ACTIVE).exactlyMatching(false));
        } else if (activeUsers) {
            activeRestrictions.add(Restriction.on(UserTermKeys.ACTIVE).exactlyMatching(true));
        } else if (inActiveUsers) {
            activeRestrictions.add(Restriction.on(UserTermKeys.ACTIVE).exactlyMatching(false));
        }

        BooleanRestriction activeCombine = Combine.anyOf(activeRestrictions);

        restrictions.add(activeCombine);

        // The user must satisfy both the search-term group and the active-state group.
        BooleanRestriction booleanRestriction = Combine.allOf(restrictions);

        // Asks for names only, from the first result with max -1, which is Crowd's value for
        // returning all results.
        final UserQuery<String> userQuery = new UserQuery<>(String.class, booleanRestriction, 0, -1);

        Iterable<String> userNames = crowdService.search(userQuery);

        Iterable<ApplicationUser> applicationUsers = null;

        // A group narrows the names to that group's members; the names are reused if they already
        // form a Set, and copied otherwise.
        if(StringUtils.isNotBlank(group)) {
            Set<String> userNamesSet = userNames instanceof Set ? (Set<String>) userNames : ImmutableSet.copyOf(userNames);
            // Sets.intersection is a view that iterates in the order of the first set, here the
            // Crowd result.
            applicationUsers = makeLazyApplicationUsersFromNames(
                Sets.intersection(userNamesSet, ImmutableSet.copyOf(getUsersFilteredByGroup(group))));
        } else {
            applicationUsers = makeLazyApplicationUsersFromNames(userNames);
        }

        // Evaluation licenses only get a limited number of users
        if (applicationLicenseService.isEvaluation()) {
            error = jiraAuthenticationContext.getI18nHelper().getText("userexport.plugin.admin.evaluationlicense");
            List<ApplicationUser> limitedUsers = new ArrayList<>();
            int count = 0;
            // The cap takes the first 15 users in search order before the application, active,
            // project and login filters run, so fewer than 15 may remain at the end.
            int elementsToTake = 15;

            for (ApplicationUser element : applicationUsers) {
                if (count >= elementsToTake) {
                    break;
                }
                limitedUsers.add(element);
                count++;
            }
            applicationUsers = limitedUsers;
        }

        // "any" and "none" are passed through as keys and handled inside
        // includeBasedOnApplicationAccess; any other value must name a role the user occupies.
        if (StringUtils.isNotBlank(application) && ApplicationKey.isValid(application)) {
            ApplicationKey applicationKeyToUse = ApplicationKey.valueOf(application);

            List<ApplicationUser> resultUsers = new ArrayList<>();

            applicationUsers.forEach(applicationUser -> {

                if (includeBasedOnApplicationAccess(applicationUser, applicationKeyToUse)) {
                    resultUsers.add(applicationUser);
                }
            });
            applicationUsers = new ArrayList<>(resultUsers);
        }
        // Runs whenever inactive users were not requested, so inactive users are dropped here in
        // memory; null entries are kept.
        if (!inActiveUsers) {
            List<ApplicationUser> currentUsers = StreamSupport.stream(applicationUsers.spliterator(), false).collect(Collectors.toList());
            currentUsers.removeIf(applicationUser -> applicationUser != null && !applicationUser.isActive() );
            applicationUsers = new ArrayList<>(currentUsers);
        }
        // Copies into a mutable ArrayList because the next two filters remove entries in place. It
        // also stops later passes from building new lazy wrappers on each iteration.
        applicationUsers = StreamSupport.stream(applicationUsers.spliterator(), false).collect(Collectors.toCollection(ArrayList::new));
        filterByProjectBrowsePermission(applicationUsers, projectKeys);
        // Example with a positive threshold T: a user who last logged in at T+1000 is removed and
        // one at T-1000 is kept. If there is no LoginInfo the count is 0, so the || short-circuits
        // before getLastLoginTime would be read.
        if (daysSinceLastLoginTime > -1) {
            Iterables.removeIf(applicationUsers, user -> {
                final LoginInfo loginInfo = loginService.getLoginInfo(user.getName());
                final long loginCount = loginInfo != null ? handleLong(loginInfo.getLoginCount()) : 0L;
                return daysSinceLastLoginTime == 0 ? loginCount > 0 : loginCount == 0 || handleLong(loginInfo.getLastLoginTime()) > daysSinceLastLoginTime;
            });
        }
        // Only the requested page is cut and converted, but the count covers the whole filtered
        // list. For example, 1234 matches with offset 500 and page 500 convert users 500 to 999
        // and report 1234.
        final List<ApplicationUser> filtered = getCurrentPage(StreamSupport.stream(applicationUsers.spliterator(), false).collect(Collectors.toList()), offSet, pageSizeFinal);
        final int searchCount = (int) StreamSupport.stream(applicationUsers.spliterator(), false).count();

        resultList.addAll(filtered);

        convertUsersV3(resultList, result);

        // Reports the requested or capped page size, not the number of rows returned;
        // findUsersBySearch reports the slice size instead.
        return new UsersListResultImpl(searchCount, pageSizeFinal, offSet, result, error);
    }

    @Override
    public void deleteUser(String username) {
        // The removal is done as the first administrator in the array taken from
        // getJiraSystemAdministrators, so that collection's iteration order decides who acts.
        final ApplicationUser sysAdminUser = (ApplicationUser) userUtil.getJiraSystemAdministrators().toArray()[0];
        final ApplicationUser userToDelete = userManager.getUserByName(username);

        // preCall and postCall set up and clear Jira's thread-local state around the removal.
        // postCall sits in finally, so it runs whether or not removeUser throws; any exception
        // from the removal is caught and not rethrown.
        final JiraThreadLocalUtil jiraThreadLocalUtil = ComponentAccessor.getComponent(JiraThreadLocalUtil.class);
        jiraThreadLocalUtil.preCall();
        try {
            userUtil.removeUser(sysAdminUser, userToDelete);
        } catch (Exception ignore) {

        } finally {
            jiraThreadLocalUtil.postCall(log);
        }
    }

    @Override
    public void disableUser(String username) {
        final ApplicationUser userToDisable = userManager.getUserByName(username);

        // A user who is already inactive is left alone and no update is issued.
        if(userToDisable.isActive()) {
            final ApplicationUser updateUser = userService.newUserBuilder(userToDisable)
                    .active(false)
                    .build();

            userManager.updateUser(updateUser);
        }
    }

    // Returns the names of users that Crowd lists as members of the named group;
    // returningAtMost(-1) puts no limit on the count.
    private Iterable<String> getUsersFilteredByGroup(String group) {

        MembershipQuery<String>  membershipQuery = QueryBuilder.queryFor(String.class, EntityDescriptor.user())
                .childrenOf(EntityDescriptor.group())
                .withName(group)
                .returningAtMost(-1);

        return crowdService.search(membershipQuery);
    }

    // Iterables.transform is lazy: a new LazyLoadingApplicationUser is built for each name on
    // every pass over the result, not once.
    private Iterable<ApplicationUser> makeLazyApplicationUsersFromNames(Iterable<String> userNames) {
        return Iterables.transform(userNames, userName -> new LazyLoadingApplicationUser(userName, crowdService, userManager));
    }

    // "any" and "none" are compared case-insensitively with the key value and test whether the
    // user has any role at all; any other key requires the user to occupy that specific role.
    private boolean includeBasedOnApplicationAccess(ApplicationUser user, ApplicationKey applicationKey) {
        if (applicationKey.value().equalsIgnoreCase("any")) {
            return applicationRoleManager.hasAnyRole(user);
        } else if (applicationKey.value().equalsIgnoreCase("none")) {
            return !applicationRoleManager.hasAnyRole(user);
        } else {
            return applicationRoleManager.userOccupiesRole(user, applicationKey);
        }
    }

    // Returns a subList view backed by the input list. A null list is treated as empty. A start
    // past the end falls back to the first page: with 30 items, start 40 and max 10 give items 0
    // to 9, while start 25 and max 10 give items 25 to 29.
    public List<ApplicationUser> getCurrentPage(List<ApplicationUser> itemsCol, int start, int max) {
        List<ApplicationUser> items;

        if(itemsCol == null) {
            items = new ArrayList<>();
        } else {
            items = itemsCol;
        }

        if (items.isEmpty()) {
            start = 0;
            return Collections.emptyList();
        }

        if (start >= items.size()) {
            start = 0;
            return items.subList(0, Math.min(max, items.size()));
        }
        return items.subList(start, Math.min(start + max, items.size()));
    }

    @Override
    public int findUserCount() {
        return userManager.getTotalUserCount();
    }

    @Override
    public int findGroupCount() {
        // Counts every group name the GroupManager knows, with no filtering.
        return groupManager.getAllGroupNames().size();
    }

    @Override
    public float getSearchProgress() {
        return this.searchProgress;
    }

    @Override
    public void resetSearchProgress() {
        this.searchProgress = 0.0f;
    }

    // UserSearchService-based search. The permission check is ignored, an empty query is allowed,
    // email matches count, results stop at 200000, and a UserFilter is built from the role ids and
    // groups. All matches are converted before the slice is taken, so sorting covers the whole
    // result.
    @Override
    public UsersListResult findUsersBySearch(final JiraUserSearchObject jiraUserSearchObject) {

        if (jiraUserSearchObject == null) {
            return new UsersListResultImpl(0, 0, 0, Collections.emptyList(), null);
        }

        final List<JiraUserObject> result = new ArrayList<>();

        final String searchString = jiraUserSearchObject.getSearchString();
        final boolean activeUsers = jiraUserSearchObject.isActiveUsers();
        final boolean inActiveUsers = jiraUserSearchObject.isInActiveUsers();
        final boolean isUserFilterEnabled = jiraUserSearchObject.isUserFilterEnabled();
        final Set<String> groups = jiraUserSearchObject.getGroups();
        Set<String> projectKeys = jiraUserSearchObject.getProjectKeys();
        final Set<Long> roleIds = jiraUserSearchObject.getRoleIds();
        final UserFilter userFilter = new UserFilter(isUserFilterEnabled, roleIds, groups);
        final String application = jiraUserSearchObject.getApplication();

        int offSet = jiraUserSearchObject.getOffSet();
        int pageSize = jiraUserSearchObject.getPageSize();
        final String daysSinceLastLogin = jiraUserSearchObject.getDaysSinceLastLogin();

        final UserSearchParams userSearchParams = UserSearchParams.builder()
                .allowEmptyQuery(true)
                .ignorePermissionCheck(true)
                .includeActive(activeUsers)
                .includeInactive(inActiveUsers)
                .maxResults(200000)
                .canMatchEmail(true)
                .filter(userFilter)
                .build();
        String error = null;
        List<ApplicationUser> users = new ArrayList<>();
        try {
            // On failure the message is returned as the result's error, and the steps below run on
            // an empty list.
            users = userSearchService.findUsers(searchString, userSearchParams);
        } catch (Exception e) {
            LOGGER.error("Error finding Jira users: " + e.getMessage());
            error = e.getMessage();
        }

        List<ApplicationUser> resultList = new ArrayList<>(users);
        filterByApplication(resultList, application);
        filterByProjectBrowsePermission(resultList, projectKeys);
        convertUsers(resultList, result);
        // The login filter runs after conversion because it reads the login count and last login
        // time that convertUsers loads into each JiraUserObject.
        filterByLastLogin(result, daysSinceLastLogin);

        boolean sortAscending = jiraUserSearchObject.isAscending();
        String sortProperty = jiraUserSearchObject.getSortProperty();

        sortResult(result, sortAscending, sortProperty);

        // The slice is taken after sorting, so pages follow the chosen order. The total is
        // result.size() after every filter, and the reported page size is the actual slice length.
        final List<JiraUserObject> finalResult = sliceResult(result, offSet, pageSize);

        return new UsersListResultImpl(result.size(), finalResult.size(), offSet, finalResult, error);
    }

    // Example with 30 entries: offset 10 and page 10 give entries 10 to 19, offset 25 and page 10
    // give 25 to 29, and offset 0 and page 10 give 0 to 9. With 8 entries, offset 2 and page 10
    // give 2 to 7, and offset 9 and page 10 return all 8.
    private List<JiraUserObject> sliceResult(List<JiraUserObject> result, int offSet, int pageSize) {
        final int listSize = result.size();

        // Both values at zero or below mean no paging, and the full list is returned.
        if (offSet <= 0 && pageSize <= 0) {
            return result;
        }

        // A negative offset with a positive page size skips this block, so the full list is
        // returned as well.
        if (offSet > -1 && pageSize > -1) {

            if (listSize > pageSize && listSize > offSet) {
                int pageSizeSum = pageSize + offSet;
                if(pageSizeSum > listSize) {
                    return result.subList(offSet, listSize);
                } else {
                    return result.subList(offSet, pageSizeSum);
                }
            } else if (pageSize >= listSize && offSet < listSize) {
                return result.subList(offSet, listSize);
            } else {
                return result;
            }
        }

        return result;
    }

    private void filterByApplication(List<ApplicationUser> applicationUsers, String application) {
        // Only a value that ApplicationKey accepts is applied; a blank or invalid value leaves the
        // list unchanged.
        if (StringUtils.isNotBlank(application) && ApplicationKey.isValid(application)) {
            LOGGER.debug("Filter by application: " + application);

            ApplicationKey foundApplicationKey = null;
            ApplicationKey applicationKeyToUse = ApplicationKey.valueOf(application);
            final Set<ApplicationRole> applicationRoles = applicationRoleManager.getRoles();

            // Looks for an installed role with the requested key; if no role matches, this block
            // removes nobody.
            for(ApplicationRole applicationRole : applicationRoles) {
                if (applicationRole != null && applicationRole.getKey().equals(applicationKeyToUse)) {
                    foundApplicationKey = applicationRole.getKey();
                    break;
                }
            }

            if(foundApplicationKey != null) {
                LOGGER.debug("Found application key: " + foundApplicationKey.value());
                // Removes users who cannot use the application; null entries are kept.
                applicationUsers.removeIf(user -> user != null && !applicationAuthorizationService.canUseApplication(user, applicationKeyToUse));
            }
            // "none" and "any" are matched as literal text, case-insensitively, independent of the
            // role lookup above: "none" keeps users with no role and "any" keeps users with at
            // least one.
            if (application.equalsIgnoreCase("none")) {
                applicationUsers.removeIf(user -> user != null && applicationRoleManager.hasAnyRole(user));
            }
            if (application.equalsIgnoreCase("any")) {
                applicationUsers.removeIf(user -> user != null && !applicationRoleManager.hasAnyRole(user));
            }
        }
    }

    // A user stays only with BROWSE_PROJECTS on every resolved project. Keys that resolve to no
    // project are dropped in loadProjects, so if none resolve, every user is kept. Entries are
    // removed through the iterator, so the iterable passed in must support remove; null entries
    // are kept.
    private void filterByProjectBrowsePermission(Iterable<ApplicationUser> applicationUsers, Set<String> projectKeys) {
        if (projectKeys != null && !projectKeys.isEmpty()) {
            LOGGER.debug("Filter by project keys: " + projectKeys.toString());
            final Set<Project> projects = loadProjects(projectKeys);
            Iterator<ApplicationUser> userIterator = applicationUsers.iterator();
            while (userIterator.hasNext()) {
                ApplicationUser applicationUser = userIterator.next();
                boolean hasAccess = true;
                if (applicationUser != null) {
                    for (Project project : projects) {
                        if (!permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, project, applicationUser)) {
                            hasAccess = false;
                            break;
                        }
                    }
                    if (!hasAccess) {
                        userIterator.remove();
                    }
                }
            }
        }
    }

    private void filterByLastLogin(List<JiraUserObject> result, String daysSinceLastLogin) {
        // Applies the same threshold rules as findUsers, but to converted objects: 0 keeps users
        // who never logged in, and a positive value removes users with no logins or with a last
        // login after the threshold.
        final long daysSinceLastLoginTime = DateUtil.calculateBeforeTimeInMilliseconds(daysSinceLastLogin);
        if (daysSinceLastLoginTime > -1) {
            if (daysSinceLastLoginTime == 0) {
                result.removeIf(user -> user != null && user.getLoginCount() > 0);
            } else {
                result.removeIf(user -> (user != null && user.getLastLoginTime() > daysSinceLastLoginTime) || user.getLoginCount() == 0);
            }
        }
    }

    // Blank keys and keys with no matching project are skipped, and the HashSet collapses
    // duplicates.
    private Set<Project> loadProjects(Set<String> projectKeys) {
        Set<Project> projects = new HashSet<>();
        for(String projectKey : projectKeys) {
            if (StringUtils.isNotBlank(projectKey)) {
                Project project = projectManager.getProjectObjByKey(projectKey);
                if(project != null) {
                    projects.add(project);
                }
            }
        }
        return projects;
    }

    // The property name is matched case-insensitively, and an unknown or null name falls back to
    // username. Descending order reverses the comparator, and List.sort is stable, so ties keep
    // their search order.
    private void sortResult(List<JiraUserObject> result, boolean sortAscending, String sortProperty) {
        Comparator<JiraUserObject> comparing = Comparator.comparing(JiraUserObject::getUsername);

        if ("username".equalsIgnoreCase(sortProperty)) {
            comparing = Comparator.comparing(JiraUserObject::getUsername);
        }
        if ("fullName".equalsIgnoreCase(sortProperty)) {
            comparing = Comparator.comparing(JiraUserObject::getFullName);
        }
        if ("email".equalsIgnoreCase(sortProperty)) {
            comparing = Comparator.comparing(JiraUserObject::getEmail);
        }
        if ("active".equalsIgnoreCase(sortProperty)) {
            comparing = Comparator.comparing(JiraUserObject::isActive);
        }
        if (sortAscending) {
            result.sort(comparing);
        } else {
            result.sort(comparing.reversed());
        }
    }

    private void convertUsersV3(List<ApplicationUser> users, List<JiraUserObject> result) {
        if (!CollectionUtils.isEmpty(users)) {
            // Read once per call: when login info is disabled, LoginService is not queried and
            // every row gets 0, 0 and "N/A".
            final boolean loginInfoEnabled = persistenceService.isLoginInfoConfigurationEnabled();
            users.forEach(applicationUser -> {
                if (applicationUser != null) {
                    // Each user is converted inside its own try block, so a failure for one user
                    // is logged as a warning and skipped while the rest are still added.
                    try {
                        final JiraUserObject userObject = new JiraUserObject();
                        userObject.setUsername(applicationUser.getName());
                        userObject.setEmail(applicationUser.getEmailAddress());
                        userObject.setFullName(applicationUser.getDisplayName());
                        applyApplicationsAndGroups(userObject, applicationUser);
                        // Looks up the name of the user's directory by directory id through
                        // CrowdDirectoryService.
                        userObject.setUserDirectory(crowdDirectoryService.findDirectoryById(applicationUser.getDirectoryId()).getName());
                        userObject.setActive(applicationUser.isActive());

                        if (loginInfoEnabled) {
                            applyUserLoginDetails(userObject);
                        } else {
                            userObject.setLoginCount(0L);
                            userObject.setLastLoginTime(0L);
                            userObject.setLastLogin("N/A");
                        }

                        if (applicationUser != null) {
                            userObject.setJiraId(applicationUser.getId());
                            applyUserProperties(userObject, applicationUser);
                            applyPreferredUserLanguage(userObject, applicationUser);
                        }

                        result.add(userObject);
                    } catch (Exception e) {
                        LOGGER.warn("Unable to add user to result " + e.getMessage());
                    }
                }
            });
        }

    }

    // Unlike convertUsersV3, there is no try block around each user, and login details are loaded
    // whatever the persistence setting says.
    private void convertUsers(List<ApplicationUser> users, List<JiraUserObject> result) {
        if (users != null) {
            users.forEach(user -> {
                if (user != null) {
                    final JiraUserObject userObject = new JiraUserObject();
                    userObject.setUsername(user.getUsername());
                    userObject.setEmail(user.getEmailAddress());
                    userObject.setFullName(user.getDisplayName());
                    applyApplicationsAndGroups(userObject, user);
                    userObject.setUserDirectory(crowdDirectoryService.findDirectoryById(user.getDirectoryId()).getName());
                    userObject.setActive(user.isActive());
                    userObject.setJiraId(user.getId());
                    applyUserLoginDetails(userObject);
                    applyUserProperties(userObject, user);
                    applyPreferredUserLanguage(userObject, user);
                    result.add(userObject);
                }
            });
        }
    }

    private void applyPreferredUserLanguage(JiraUserObject userObject, ApplicationUser applicationUser) {
        // The stored locale text is used when present; otherwise the localized default-language
        // label is shown.
        String language = "";
        final ExtendedPreferences extendedPreferences = userPreferencesManager.getExtendedPreferences(applicationUser);
        if (extendedPreferences != null && extendedPreferences.containsValue("jira.user.locale")) {
            language = extendedPreferences.getText("jira.user.locale");
        }

        if (StringUtils.isBlank(language)) {
            language = jiraAuthenticationContext.getI18nHelper().getText("userexport.plugin.admin.table.default.language.name");
        }
        userObject.setPreferredLanguage(language);
    }

    private void applyUserProperties(JiraUserObject jiraUserObject, ApplicationUser applicationUser) {
        Map<String, String> properties = new HashMap<>();

        try {
            final PropertySet propertySet = userPropertyManager.getPropertySet(applicationUser);
            if (propertySet != null && propertySet.getKeys() != null && propertySet.getKeys().size() > 0) {
                // Only string keys with the "jira.meta." prefix are kept, with the prefix removed:
                // "jira.meta.team" becomes "team". Entries whose stripped key or value is blank
                // are skipped.
                propertySet.getKeys().forEach(key -> {
                    if (key != null && key instanceof String) {
                        String keyStr = (String) key;
                        if (StringUtils.isNotBlank(keyStr) && keyStr.startsWith("jira.meta.")) {
                            final String value = propertySet.getString(keyStr);
                            String keyTransformed = keyStr.replaceAll("jira\\.meta\\.", "");
                            if (StringUtils.isNotBlank(keyTransformed) && StringUtils.isNotBlank(value)) {
                                properties.put(keyTransformed, value);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // On failure only the username is logged, and the properties gathered so far are still
            // set below.
            LOGGER.error("Unable to fetch user properties for user: " + applicationUser.getUsername());
        }
        jiraUserObject.setUserProperties(properties);
    }

    private void applyApplicationsAndGroups(JiraUserObject userObject, ApplicationUser applicationUser) {
        final Set<ApplicationRole> applicationRoles = applicationRoleManager.getRolesForUser(applicationUser);
        // Application keys and names are set only when the user has at least one role; otherwise
        // the JiraUserObject keeps its own defaults.
        if (applicationRoles != null && applicationRoles.size() > 0) {
            Set<String> applicationKeys = new HashSet<>();
            Set<String> applicationNames = new HashSet<>();
            for (ApplicationRole applicationRole : applicationRoles) {
                if (applicationRole != null && applicationRole.getKey() != null) {
                    applicationKeys.add(applicationRole.getKey().value());
                    applicationNames.add(applicationRole.getName());
                }
            }
            userObject.setApplicationKeys(applicationKeys);
            userObject.setApplicationNames(applicationNames);
        }

        // Groups are set for every user, as a new HashSet built from the group manager's names.
        userObject.setGroups(new HashSet<>(groupManager.getGroupNamesForUser(applicationUser)));
    }

    private void applyUserLoginDetails(JiraUserObject jiraUserObject) {
        final LoginInfo loginInfo = loginService.getLoginInfo(jiraUserObject.getUsername());
        // Without LoginInfo the object's login fields are left untouched.
        if (loginInfo != null) {
            jiraUserObject.setLoginCount(handleLong(loginInfo.getLoginCount()));
            final Long lastLoginTime = loginInfo.getLastLoginTime();
            jiraUserObject.setLastLoginTime(handleLong(lastLoginTime));
            // Only a positive timestamp is formatted; a null or zero last login time shows "Never
            // logged in", while the stored numeric time becomes 0 through handleLong.
            if (lastLoginTime != null && lastLoginTime > 0) {
                final Date date = new Date(lastLoginTime);
                final String dateStr = DATE_FORMAT.format(date);
                jiraUserObject.setLastLogin(dateStr);
            } else {
                jiraUserObject.setLastLogin("Never logged in");
            }
        }
    }

    // Maps null to 0, so missing login counts and times compare as zero in the filters and
    // sorting.
    private Long handleLong(final Long value) {
        if (value != null) {
            return value;
        }
        return 0l;
    }
}
