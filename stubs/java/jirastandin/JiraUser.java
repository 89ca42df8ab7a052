// Part of the stand-in for Jira: a user as Jira hands it out, a snapshot of the model's user.
package jirastandin;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.user.ApplicationUser;

/** An immutable user; equal to any ApplicationUser with the same key, as in Jira. */
public final class JiraUser implements ApplicationUser {
    private final long id;
    private final String key;
    private final String name;
    private final String displayName;
    private final String email;
    private final boolean active;
    private final long directoryId;

    JiraUser(long id, String key, String name, String displayName, String email, boolean active, long directoryId) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.displayName = displayName;
        this.email = email;
        this.active = active;
        this.directoryId = directoryId;
    }

    /** A copy of the user with all it has, as the user service's builder starts from. */
    static JiraUser copyOf(ApplicationUser user) {
        return new JiraUser(user.getId() == null ? 0 : user.getId(), user.getKey(), user.getUsername(),
                user.getDisplayName(), user.getEmailAddress(), user.isActive(), user.getDirectoryId());
    }

    JiraUser withActive(boolean newActive) {
        return new JiraUser(id, key, name, displayName, email, newActive, directoryId);
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getUsername() {
        return name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getDirectoryId() {
        return directoryId;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public String getEmailAddress() {
        return email;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public User getDirectoryUser() {
        return new Entities.CrowdUser(name, displayName, email, active, directoryId);
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApplicationUser && key.equals(((ApplicationUser) o).getKey());
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return name + "(" + key + ")";
    }
}
