// Part of the stand-in for Jira: user preferences, read from the same property set as the user's properties.
package jirastandin;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.preferences.ExtendedPreferences;
import com.atlassian.jira.user.preferences.UserPreferencesManager;
import com.opensymphony.module.propertyset.PropertySet;

public final class InMemoryUserPreferencesManager implements UserPreferencesManager {
    private final InMemoryUserPropertyManager properties;

    InMemoryUserPreferencesManager(InMemoryUserPropertyManager properties) {
        this.properties = properties;
    }

    /** Preferences over the user's property set; null for an unknown user. */
    @Override
    public ExtendedPreferences getExtendedPreferences(ApplicationUser user) {
        PropertySet set = properties.getPropertySet(user);
        return set == null ? null : new Preferences(set);
    }

    private static final class Preferences implements ExtendedPreferences {
        private final PropertySet set;

        Preferences(PropertySet set) {
            this.set = set;
        }

        /** The value as text, whatever type it was stored with; null when there is none. */
        @Override
        public String getText(String key) {
            synchronized (set) {
                Object value = set.exists(key) ? set.getAsActualType(key) : null;
                return value == null ? null : value.toString();
            }
        }

        @Override
        public boolean containsValue(String key) {
            return set.exists(key);
        }
    }
}
