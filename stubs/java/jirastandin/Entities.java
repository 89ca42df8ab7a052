// Part of the stand-in for Jira: the small value types it hands out (crowd users, groups, directories, ...).
package jirastandin;

import com.atlassian.application.api.ApplicationKey;
import com.atlassian.crowd.embedded.api.Directory;
import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.application.ApplicationRole;
import com.atlassian.jira.bc.security.login.LoginInfo;
import com.atlassian.jira.project.Project;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserProfile;

import java.util.Set;

/** Immutable values over the model's data. */
public final class Entities {
    private Entities() {
    }

    /** A Crowd user, a snapshot of the model's user. */
    public record CrowdUser(String name, String displayName, String email, boolean active, long directoryId)
            implements User {
        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String getEmailAddress() {
            return email;
        }

        @Override
        public boolean isActive() {
            return active;
        }

        @Override
        public long getDirectoryId() {
            return directoryId;
        }
    }

    public record CrowdGroup(String name) implements Group {
        @Override
        public String getName() {
            return name;
        }
    }

    public record CrowdDirectory(Long id, String name) implements Directory {
        @Override
        public Long getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /** A project; who may browse it is given by its groups. */
    public record JiraProject(Long id, String key, String name, Set<String> browseGroups) implements Project {
        @Override
        public Long getId() {
            return id;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /** An application role; its members are the users of its groups. */
    public record JiraApplicationRole(ApplicationKey key, String name, Set<String> groups) implements ApplicationRole {
        @Override
        public ApplicationKey getKey() {
            return key;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    public record JiraLoginInfo(Long loginCount, Long lastLoginTime) implements LoginInfo {
        @Override
        public Long getLastLoginTime() {
            return lastLoginTime;
        }

        @Override
        public Long getLoginCount() {
            return loginCount;
        }
    }

    public record SalUserProfile(UserKey userKey, String username) implements UserProfile {
        @Override
        public UserKey getUserKey() {
            return userKey;
        }

        @Override
        public String getUsername() {
            return username;
        }
    }
}
