/*
 * Presents an ApplicationUser that knows only its name until another property is asked for, then
 * resolves the real user by looking the name up in the CrowdService and passing the found user's
 * name to the UserManager. The resolved user is cached in fullUser, and every accessor except
 * getName delegates to it, falling back to fixed values when no user is found. equals and hashCode
 * both rest on getKey, so they too trigger the lookup.
 */
package com.valnelia.jira.app.userexport.model;

import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

public class LazyLoadingApplicationUser implements ApplicationUser
{
    private final String name;
    private final CrowdService crowdService;
    private ApplicationUser fullUser;
    private UserManager userManager;

    public LazyLoadingApplicationUser(final String name, final CrowdService crowdService, final UserManager userManager) {
        this.name = name;
        this.crowdService = crowdService;
        this.userManager = userManager;
    }

    /**
     * Synchronized so that concurrent first calls load a single instance; a null result is not
     * cached, so for an unknown name every call repeats the lookup.
     */
    private synchronized ApplicationUser fullUser() {
        if (fullUser == null) fullUser = readFullUser();
        return fullUser;
    }

    private ApplicationUser readFullUser() {
        User user = crowdService.getUser(name);
        if (user == null)
            return null;
        return userManager.getUserByName(user.getName());
    }

    @Override
    public long getDirectoryId() {
        if(fullUser() != null)
            return fullUser().getDirectoryId();
        return 0L;
    }

    @Override
    public User getDirectoryUser() {
        if(fullUser() != null)
            return fullUser().getDirectoryUser();
        return null;
    }

    @Override
    public String getDisplayName() {
        if(fullUser() != null)
            return fullUser().getDisplayName();
        // Placeholder for an unresolved user; getKey, getUsername and getEmailAddress return the
        // same text.
        return "N/A";
    }

    @Override
    public String getEmailAddress() {
        if(fullUser() != null)
            return fullUser().getEmailAddress();
        return "N/A";
    }

    @Override
    public String getKey() {
        if(fullUser() != null)
            return fullUser().getKey();
        return "N/A";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUsername() {
        if(fullUser() != null)
            return fullUser().getUsername();
        return "N/A";
    }

    @Override
    public boolean isActive() {
        if(fullUser() != null)
            return fullUser().isActive();
        return false;
    }

    @Override
    public Long getId() {
        if(fullUser() != null)
            return fullUser().getId();
        return 0L;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ApplicationUser) {
            ApplicationUser other = (ApplicationUser) obj;
            // Unresolved users all report the key N/A, so the name check separates them: for
            // unresolved users alice and bob the keys match but the names differ, giving false.
            return getKey().equals(other.getKey()) && (fullUser() != null || name.equals(other.getName()));
        } else if (obj instanceof com.atlassian.crowd.embedded.api.User) {
            throw new IllegalArgumentException("You must update your code to use ApplicationUser (you passed User to equals here)");
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public String toString() {
        return this.getName();
    }
}
