// Part of the stand-in for Jira: the in-memory Jira, its components over a model loaded from a JSON data file.
package jirastandin;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * A Jira for the plug-in to run in: users, groups, roles, projects, schemes and permissions from a data file
 * (see stubs/sample-data.json), and one implementation of each Jira, Crowd and SAL component the plug-in uses,
 * working on them. The host registers the components, signs users in with {@link #authenticate} and tells who is
 * signed in with {@link #setCurrentUser}.
 */
public final class InMemoryJira {
    private static final ThreadLocal<String> CURRENT_USER = new ThreadLocal<>();

    private final Model model;

    private InMemoryJira(Model model) {
        this.model = model;
    }

    /**
     * Reads the data file (JSON; see stubs/sample-data.json): "baseUrl", "smtpMailServer", "directories" (id, name),
     * "groups", "users" (name, displayName, email, active, directoryId, password, groups, loginCount, lastLoginTime
     * in epoch ms or lastLoginDaysAgo, properties), "applicationRoles" (key, name, groups), "projects" (id, key,
     * name, browseGroups), "permissionSchemes", "notificationSchemes" and "issueSecuritySchemes" (id, name,
     * entities of type, parameter and an optional entityTypeId) and "globalPermissions" (key to groups). Users get
     * the ids 10000, 10001, ... in file order; a user without loginCount has never logged in.
     */
    public static InMemoryJira load(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            Model.Data data = new Gson().fromJson(reader, Model.Data.class);
            if (data == null) {
                throw new IOException("Empty data file " + dataFile);
            }
            return new InMemoryJira(new Model(data));
        } catch (JsonParseException | IllegalArgumentException e) {
            throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    /**
     * One instance of each component, for the host to register.
     *
     * @param i18nBundleBaseName the base name of the plug-in's i18n resource bundle, such as "i18n/userexport"
     */
    public List<Object> components(String i18nBundleBaseName) {
        BundleI18nHelper i18n = new BundleI18nHelper(i18nBundleBaseName);
        InMemoryApplicationRoleManager roles = new InMemoryApplicationRoleManager(model);
        InMemoryProjectManager projects = new InMemoryProjectManager(model);
        InMemoryUserPropertyManager properties = new InMemoryUserPropertyManager(model);
        return List.of(
                new InMemoryCrowdService(model),
                new InMemoryCrowdDirectoryService(model),
                new InMemoryUserSearchService(model),
                new InMemoryGroupManager(model),
                new InMemoryGroupPickerSearchService(model),
                roles,
                new InMemoryApplicationAuthorizationService(model, roles),
                projects,
                new InMemoryPermissionManager(model, projects),
                new InMemoryPermissionSchemeManager(model),
                new InMemoryNotificationSchemeManager(model),
                new InMemoryIssueSecuritySchemeManager(model),
                new InMemoryGlobalPermissionManager(model),
                new InMemoryLoginService(model),
                new InMemoryJiraUserManager(model),
                new InMemoryUserService(),
                new InMemoryUserUtil(model),
                new InMemoryJiraThreadLocalUtil(),
                properties,
                new InMemoryUserPreferencesManager(properties),
                new InMemorySalUserManager(model),
                new InMemoryJiraAuthenticationContext(model, i18n),
                i18n,
                new InMemoryLoginUriProvider(model),
                new InMemoryPluginSettingsFactory(),
                new InMemoryTransactionTemplate(),
                new InMemoryJiraApplicationProperties(model),
                new InMemorySalApplicationProperties(model),
                new InMemoryDateTimeFormatter(),
                new InMemoryMailServerManager(model),
                new VelocityTemplateRenderer(),
                new InMemoryPageBuilderService());
    }

    /** Whether the user is in the data file (name ignoring case), is active, and has this password. */
    public boolean authenticate(String username, String password) {
        return model.authenticate(username, password);
    }

    /** Sets who is signed in on this thread, for this request; null signs out. */
    public static void setCurrentUser(String usernameOrNull) {
        if (usernameOrNull == null) {
            CURRENT_USER.remove();
        } else {
            CURRENT_USER.set(usernameOrNull);
        }
    }

    static String currentUserName() {
        return CURRENT_USER.get();
    }

    /** Stands for the licence server, which always refuses: there is never a licence. */
    public static final class UnlicensedPluginLicenseManager implements PluginLicenseManager {
        @Override
        public Option<PluginLicense> getLicense() {
            return Option.none();
        }
    }
}
