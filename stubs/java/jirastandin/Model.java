// Part of the stand-in for Jira: the in-memory model, loaded from the JSON data file.
package jirastandin;

import com.atlassian.application.api.ApplicationKey;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.scheme.SchemeEntity;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.memory.MemoryPropertySet;
import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Users, groups, roles, projects, schemes and global permissions. Group and user names are case-insensitive, as
 * in Jira. Everything about users can change (a scheduled task disables or deletes them while requests run), so
 * the user methods are synchronized; the rest is fixed once loaded.
 */
final class Model {
    private static final Logger LOG = Logger.getLogger(Model.class);

    /** The data file, as Gson reads it. */
    static final class Data {
        String baseUrl;
        boolean smtpMailServer;
        List<DirectoryData> directories;
        List<String> groups;
        List<UserData> users;
        List<RoleData> applicationRoles;
        List<ProjectData> projects;
        List<SchemeData> permissionSchemes;
        List<SchemeData> notificationSchemes;
        List<SchemeData> issueSecuritySchemes;
        Map<String, List<String>> globalPermissions;
    }

    static final class DirectoryData {
        long id;
        String name;
    }

    static final class UserData {
        String name;
        String displayName;
        String email;
        boolean active = true;
        Long directoryId;
        String password;
        List<String> groups;
        Long loginCount;
        Long lastLoginTime;
        Long lastLoginDaysAgo;
        Map<String, String> properties;
    }

    static final class RoleData {
        String key;
        String name;
        List<String> groups;
    }

    static final class ProjectData {
        long id;
        String key;
        String name;
        List<String> browseGroups;
    }

    static final class SchemeData {
        long id;
        String name;
        List<EntityData> entities;
    }

    static final class EntityData {
        String type;
        String parameter;
        String entityTypeId;
    }

    /** A user as the model holds it; read and written only under the model's lock. */
    static final class UserRecord {
        final long id;
        final String name;
        final String key;
        String displayName;
        String email;
        boolean active;
        final long directoryId;
        final String password;
        final Set<String> groups = names();
        final long loginCount;
        final Long lastLoginTime;
        final PropertySet properties;

        UserRecord(long id, UserData data, long directoryId, long now) {
            this.id = id;
            this.name = data.name;
            this.key = keyOf(data.name);
            this.displayName = data.displayName;
            this.email = data.email;
            this.active = data.active;
            this.directoryId = directoryId;
            this.password = data.password;
            this.loginCount = data.loginCount == null ? 0 : data.loginCount;
            if (loginCount == 0) {
                this.lastLoginTime = null;
            } else if (data.lastLoginDaysAgo != null) {
                this.lastLoginTime = now - TimeUnit.DAYS.toMillis(data.lastLoginDaysAgo);
            } else {
                this.lastLoginTime = data.lastLoginTime;
            }
            if (loginCount == 0 && (data.lastLoginTime != null || data.lastLoginDaysAgo != null)) {
                LOG.warn("User " + name + " has a last login but no login count: taken as never logged in");
            }
            this.properties = new MemoryPropertySet();
            properties.init(null, null);
            if (data.properties != null) {
                data.properties.forEach((k, v) -> {
                    if (v != null) {
                        properties.setString(k, v);
                    }
                });
            }
        }

        JiraUser snapshot() {
            return new JiraUser(id, key, name, displayName, email, active, directoryId);
        }

        boolean inAnyGroup(Collection<String> groupNames) {
            return groupNames.stream().anyMatch(groups::contains);
        }
    }

    final String baseUrl;
    final boolean smtpMailServer;
    final Map<Long, Entities.CrowdDirectory> directories = new LinkedHashMap<>();
    final List<Entities.JiraApplicationRole> roles = new ArrayList<>();
    final List<Entities.JiraProject> projects = new ArrayList<>();
    final List<Scheme> permissionSchemes;
    final List<Scheme> notificationSchemes;
    final List<Scheme> issueSecuritySchemes;
    /** Global permission key to the groups holding it. */
    final Map<String, Set<String>> globalPermissions = new LinkedHashMap<>();

    private final Set<String> groups = names();
    /** Users by name (case-insensitive), so in name order. */
    private final Map<String, UserRecord> users = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    Model(Data data) {
        baseUrl = data.baseUrl == null ? "http://localhost:2990/jira" : data.baseUrl.replaceAll("/+$", "");
        smtpMailServer = data.smtpMailServer;
        for (DirectoryData d : list(data.directories)) {
            directories.put(d.id, new Entities.CrowdDirectory(d.id, d.name));
        }
        if (directories.isEmpty()) {
            directories.put(1L, new Entities.CrowdDirectory(1L, "Jira Internal Directory"));
        }
        groups.addAll(list(data.groups));
        long id = 10000;
        long now = System.currentTimeMillis();
        for (UserData u : list(data.users)) {
            if (u.name == null || u.name.isBlank() || users.containsKey(u.name)) {
                throw new IllegalArgumentException("User without name or twice in the data file: " + u.name);
            }
            long directoryId = u.directoryId != null ? u.directoryId : directories.keySet().iterator().next();
            if (!directories.containsKey(directoryId)) {
                throw new IllegalArgumentException("User " + u.name + " is in an unknown directory " + directoryId);
            }
            UserRecord user = new UserRecord(id++, u, directoryId, now);
            user.groups.addAll(list(u.groups));
            groups.addAll(user.groups);
            users.put(user.name, user);
        }
        for (RoleData r : list(data.applicationRoles)) {
            roles.add(new Entities.JiraApplicationRole(ApplicationKey.valueOf(r.key), r.name, namesOf(r.groups)));
        }
        for (ProjectData p : list(data.projects)) {
            projects.add(new Entities.JiraProject(p.id, p.key, p.name, namesOf(p.browseGroups)));
        }
        permissionSchemes = schemes("PermissionScheme", data.permissionSchemes);
        notificationSchemes = schemes("NotificationScheme", data.notificationSchemes);
        issueSecuritySchemes = schemes("IssueSecurityScheme", data.issueSecuritySchemes);
        if (data.globalPermissions != null) {
            data.globalPermissions.forEach((key, holders) -> globalPermissions.put(key, namesOf(holders)));
        }
    }

    static String keyOf(String userName) {
        return userName == null ? null : userName.toLowerCase(Locale.ROOT);
    }

    /** A set of case-insensitive names, in name order. */
    static Set<String> names() {
        return new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    }

    private static Set<String> namesOf(List<String> list) {
        Set<String> set = names();
        set.addAll(list(list));
        return Collections.unmodifiableSet(set);
    }

    private static <T> List<T> list(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    private static List<Scheme> schemes(String type, List<SchemeData> data) {
        List<Scheme> schemes = new ArrayList<>();
        for (SchemeData s : list(data)) {
            List<SchemeEntity> entities = new ArrayList<>();
            for (EntityData e : list(s.entities)) {
                entities.add(new SchemeEntity(e.type, e.parameter, e.entityTypeId));
            }
            schemes.add(new Scheme(s.id, type, s.name, Collections.unmodifiableList(entities)));
        }
        return Collections.unmodifiableList(schemes);
    }

    /** The groups holding the global permission, or none. */
    Set<String> groupsHolding(String permissionKey) {
        return globalPermissions.getOrDefault(permissionKey, Collections.emptySet());
    }

    // ---- users and groups (synchronized) ----

    /** The user with this name or key (they differ only in case), or null. */
    synchronized JiraUser user(String nameOrKey) {
        UserRecord user = nameOrKey == null ? null : users.get(nameOrKey);
        return user == null ? null : user.snapshot();
    }

    /** What the function makes of the user with this name or key, or null when there is none. */
    synchronized <T> T withUser(String nameOrKey, Function<UserRecord, T> function) {
        UserRecord user = nameOrKey == null ? null : users.get(nameOrKey);
        return user == null ? null : function.apply(user);
    }

    /** What the function makes of each user that matches, in name order. */
    synchronized <T> List<T> selectUsers(Predicate<UserRecord> filter, Function<UserRecord, T> function) {
        List<T> result = new ArrayList<>();
        for (UserRecord user : users.values()) {
            if (filter.test(user)) {
                result.add(function.apply(user));
            }
        }
        return result;
    }

    synchronized int userCount() {
        return users.size();
    }

    synchronized List<String> groupNames() {
        return new ArrayList<>(groups);
    }

    synchronized boolean groupExists(String groupName) {
        return groupName != null && groups.contains(groupName);
    }

    /** The groups of the user with this name or key, in name order; none for an unknown user. */
    synchronized List<String> groupsOf(String nameOrKey) {
        List<String> result = withUser(nameOrKey, user -> new ArrayList<>(user.groups));
        return result == null ? new ArrayList<>() : result;
    }

    /**
     * Unlike Jira, whose internal directory stores and checks a hash of the password, this
     * compares the password from the data file as plain text, and only for active users.
     */
    synchronized boolean authenticate(String name, String password) {
        UserRecord user = name == null ? null : users.get(name);
        return user != null && user.active && user.password != null && user.password.equals(password);
    }

    /** Writes the user's active flag, display name and email back; the user is found by key. */
    synchronized void update(ApplicationUser changed) {
        UserRecord user = changed.getKey() == null ? null : users.get(changed.getKey());
        if (user == null) {
            throw new IllegalArgumentException("No such user: " + changed.getKey());
        }
        user.active = changed.isActive();
        user.displayName = changed.getDisplayName();
        user.email = changed.getEmailAddress();
    }

    /** Removes the user, with its group memberships, login info and properties. */
    synchronized void remove(String key) {
        if (key == null || users.remove(key) == null) {
            throw new IllegalArgumentException("No such user: " + key);
        }
    }
}
