/*
 * Wraps a user name as an ApplicationUser and waits to look the user up until some property other
 * than the name is requested. The first such call finds the name in CrowdService and then
 * UserManager, and caches the result. Every other getter reads from that cached user. When no user
 * is found, getters return fallbacks ("N/A", 0, false or null) rather than failing.
 */
package com.valnelia.jira.app.groupexportforjira.model;

import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

public class LazyLoadingApplicationUser implements ApplicationUser {
	private final String name;
	private final CrowdService crowdService;
	/**
	 * Null until resolved, and still null after a failed lookup, so a missing user is looked up
	 * again on each call.
	 */
	private ApplicationUser fullUser;
	private UserManager userManager;

	public LazyLoadingApplicationUser(String name, CrowdService crowdService, UserManager userManager) {
		this.name = name;
		this.crowdService = crowdService;
		this.userManager = userManager;
	}

	/**
	 * Synchronized so that concurrent first calls run one lookup and then share the cached result.
	 */
	private synchronized ApplicationUser fullUser() {
		if (fullUser == null) {
			fullUser = readFullUser();
		}

		return fullUser;
	}

	private ApplicationUser readFullUser() {
		final User crowdUser = crowdService.getUser(name);
		if (crowdUser == null) {
			return null;
		}
		// Looks up the name that Crowd returns, not the name given to the constructor.
		return userManager.getUserByName(crowdUser.getName());
	}

	@Override
	public long getDirectoryId() {
		if (fullUser() != null) {
			return fullUser().getDirectoryId();
		} else {
			return 0L;
		}
	}

	@Override
	public User getDirectoryUser() {
		if (fullUser() != null) {
			return fullUser().getDirectoryUser();
		} else {
			return null;
		}
	}

	@Override
	public String getDisplayName() {
		if (fullUser() != null) {
			return fullUser().getDisplayName();
		} else {
			return "N/A";
		}
	}

	@Override
	public String getEmailAddress() {
		if (fullUser() != null) {
			return fullUser().getEmailAddress();
		} else {
			return "N/A";
		}
	}

	@Override
	public String getKey() {
		if (fullUser() != null) {
			return fullUser().getKey();
		} else {
			return "N/A";
		}
	}

	@Override
	public String getName() {
		// Needs no lookup, so it works even when no such user exists.
		return name;
	}

	@Override
	public String getUsername() {
		if (fullUser() != null) {
			return fullUser().getUsername();
		} else {
			return "N/A";
		}
	}

	@Override
	public boolean isActive() {
		if (fullUser() != null) {
			return fullUser().isActive();
		} else {
			return false;
		}
	}

	@Override
	public Long getId() {
		if (fullUser() != null) {
			return fullUser().getId();
		} else {
			return 0L;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ApplicationUser) {
			final ApplicationUser user = (ApplicationUser) obj;
			// Two unresolved users both have the key "N/A", so their names must also match; for
			// example, missing users "a" and "b" are unequal.
			return getKey().equals(user.getKey()) && (fullUser() != null || name.equals(user.getName()));
		} else if (obj instanceof User) {
			throw new IllegalArgumentException(
					"You must update your code to use ApplicationUser (you passed User to equals here)");
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Stays consistent with equals because equal objects share a key, though all unresolved
		// users hash alike.
		return getKey().hashCode();
	}

	@Override
	public String toString() {
		return getName();
	}
}
