/*
 * Builds the default column configuration for the user export and checks a stored configuration
 * against the property names in JiraUserObject.VALID_PROPERTIES. Both methods are static, and the
 * private constructor stops the class from being instantiated.
 */
package com.valnelia.jira.app.commons.util;

import com.valnelia.jira.app.commons.model.persistence.ColumnPersistence;
import com.valnelia.jira.app.commons.model.persistence.ConfigurationPersistence;
import com.valnelia.jira.app.groupexportforjira.model.JiraUserObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Util class for user conf class
 * */
public class ConfigurationUtil {

    private ConfigurationUtil(){}

    /**
     * Returns a new configuration with fourteen columns in a fixed order. Eleven are enabled. The
     * three login columns (loginCount, lastLoginTime, lastLogin) start disabled.
     */
    public static ConfigurationPersistence createDefaultConfiguration() {
        ConfigurationPersistence configuration = new ConfigurationPersistence();
        final List<ColumnPersistence> columns = new ArrayList<>();
        columns.add(new ColumnPersistence.Builder().withName("jiraId").isEnabled(true).build());
        columns.add(new ColumnPersistence.Builder().withName("name").isEnabled(true).build());
        columns.add(new ColumnPersistence.Builder().withName("displayName").isEnabled(true).build());
        columns.add(new ColumnPersistence.Builder().withName("emailAddress").isEnabled(true).build());
        columns.add(new ColumnPersistence.Builder().withName("applicationKeys").isEnabled(true).build());
        columns.add(new ColumnPersistence.Builder().withName("applicationNames").isEnabled(true).build());
        columns.add(new ColumnPersistence.Builder().withName("groups").isEnabled(true).build());
        columns.add(new ColumnPersistence.Builder().withName("active").isEnabled(true).build());
        columns.add(new ColumnPersistence.Builder().withName("userDirectory").isEnabled(true).build());
        columns.add(new ColumnPersistence.Builder().withName("loginCount").isEnabled(false).build());
        columns.add(new ColumnPersistence.Builder().withName("lastLoginTime").isEnabled(false).build());
        columns.add(new ColumnPersistence.Builder().withName("lastLogin").isEnabled(false).build());
        columns.add(new ColumnPersistence.Builder().withName("userProperties").isEnabled(true).build());
        columns.add(new ColumnPersistence.Builder().withName("preferredLanguage").isEnabled(true).build());
        configuration.setExportedColumns(columns);
        return configuration;
    }

    /**
     * A configuration passes only if its column count equals the size of VALID_PROPERTIES and
     * every column name is in that collection. Column order is not checked, and a failed size
     * check still runs the name loop.
     */
    public static boolean validateConfiguration(ConfigurationPersistence configurationPersistence) {
        // A one-element array is used because the lambda below cannot reassign a plain local
        // variable.
        boolean[] valid = {true};
        List<ColumnPersistence> columns = configurationPersistence.getExportedColumns();
        if(columns.size() != JiraUserObject.VALID_PROPERTIES.size()){
            valid[0] = false;
        }
        columns.stream().forEach(columnPersistence -> {
            if(!JiraUserObject.VALID_PROPERTIES.contains(columnPersistence.getName())) {
                valid[0] = false;
            }
        });
        return valid[0];
    }
}
