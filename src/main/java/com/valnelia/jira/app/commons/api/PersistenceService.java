/*
 * Contract for storing and reading back the exported-columns configuration and the user
 * deactivation configuration, plus a yes/no query about login info configuration.
 */
package com.valnelia.jira.app.commons.api;

import com.valnelia.jira.app.commons.model.persistence.ConfigurationPersistence;
import com.valnelia.jira.app.commons.model.persistence.UserdeactivationConfigurationPersistence;

public interface PersistenceService {
    ConfigurationPersistence saveConfiguration(ConfigurationPersistence configurationPersistence);
    ConfigurationPersistence getConfiguration();

    /**
     * Overloads saveConfiguration; the compiler picks the method from the argument's static type.
     */
    UserdeactivationConfigurationPersistence saveConfiguration(UserdeactivationConfigurationPersistence userdeactivationConfigurationPersistence);
    UserdeactivationConfigurationPersistence getUserdeactivationConfiguration();

    boolean isLoginInfoConfigurationEnabled();
}
