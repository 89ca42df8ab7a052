/*
 * Stores and loads two plugin configurations (the export configuration and the user-deactivation
 * configuration) as JSON strings in the global plugin settings, with each key being the fully
 * qualified name of the model class. Each save serializes with Gson and writes inside the
 * transaction template. Each load reads the string back inside a transaction and falls back to a
 * default object when nothing is stored. The export save replaces a missing, empty or invalid
 * configuration with the default before storing. isLoginInfoConfigurationEnabled builds on
 * getConfiguration to check three login-related columns.
 */
package com.valnelia.jira.app.commons.impl;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.google.gson.Gson;
import com.valnelia.jira.app.commons.api.PersistenceService;
import com.valnelia.jira.app.commons.model.persistence.ConfigurationPersistence;
import com.valnelia.jira.app.commons.model.persistence.UserdeactivationConfigurationPersistence;
import com.valnelia.jira.app.commons.util.ConfigurationUtil;

import javax.inject.Inject;
import javax.inject.Named;

@Named("persistenceService")
@ExportAsService(PersistenceService.class)
public class PersistenceServiceImpl implements PersistenceService {

    @ComponentImport
    protected PluginSettingsFactory pluginSettingsFactory;

    @ComponentImport
    protected TransactionTemplate transactionTemplate;

    @ComponentImport
    protected JiraAuthenticationContext jiraAuthenticationContext;


    @ComponentImport
    protected I18nHelper i18nHelper;


    @Inject
    public PersistenceServiceImpl(PluginSettingsFactory pluginSettingsFactory, TransactionTemplate transactionTemplate, JiraAuthenticationContext jiraAuthenticationContext) {
        this.pluginSettingsFactory = pluginSettingsFactory;
        this.transactionTemplate = transactionTemplate;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        // The helper is taken from the authentication context once, here, rather than on each
        // call.
        i18nHelper = this.jiraAuthenticationContext.getI18nHelper();
    }


    @Override
    public ConfigurationPersistence saveConfiguration(ConfigurationPersistence configurationPersistence) {
        // A null argument, or one whose exported-column list is null or empty, is swapped for the
        // default before validation runs.
        if (configurationPersistence == null || (configurationPersistence.getExportedColumns() == null || configurationPersistence.getExportedColumns().isEmpty())) {
            configurationPersistence = ConfigurationUtil.createDefaultConfiguration();
        }

        // Anything that fails validation is also replaced by the default. The object stored is
        // therefore always either the validated input or a default.
        if (!ConfigurationUtil.validateConfiguration(configurationPersistence)) {
            configurationPersistence = ConfigurationUtil.createDefaultConfiguration();
        }

        Gson gson = new Gson();
        // Serialization happens before the transaction opens, so only the settings write runs
        // inside it.
        String model = gson.toJson(configurationPersistence);


        transactionTemplate.execute(() -> {
            PluginSettings pluginSettings = pluginSettingsFactory.createGlobalSettings();
            pluginSettings.put(ConfigurationPersistence.class.getName(), model);
            return null;
        });


        // The caller gets back the object that was actually stored. This can be a new default
        // instance rather than the argument it passed in.
        return configurationPersistence;
    }

    @Override
    public UserdeactivationConfigurationPersistence saveConfiguration(UserdeactivationConfigurationPersistence userdeactivationConfigurationPersistence) {
        Gson gson = new Gson();
        String model = gson.toJson(userdeactivationConfigurationPersistence);
        transactionTemplate.execute(() -> {
            PluginSettings pluginSettings = pluginSettingsFactory.createGlobalSettings();
            pluginSettings.put(UserdeactivationConfigurationPersistence.class.getName(), model);
            return null;
        });
        return userdeactivationConfigurationPersistence;
    }

    @Override
    public UserdeactivationConfigurationPersistence getUserdeactivationConfiguration() {
        final Gson gson = new Gson();
        UserdeactivationConfigurationPersistence configurationPersistence = transactionTemplate.execute(new TransactionCallback<UserdeactivationConfigurationPersistence>() {
            @Override
            public UserdeactivationConfigurationPersistence doInTransaction() {
                final PluginSettings pluginSettings = pluginSettingsFactory.createGlobalSettings();
                String data = (String) pluginSettings.get(UserdeactivationConfigurationPersistence.class.getName());
                // If the key was never written, the lookup yields null and Gson returns null for
                // null input. A stored JSON null also parses to null.
                return gson.fromJson(data, UserdeactivationConfigurationPersistence.class);
            }
        });
        if (configurationPersistence == null) {
            // The fallback is a fresh empty instance and is not written back, so each such call
            // builds a new one.
            configurationPersistence = new UserdeactivationConfigurationPersistence();
        }
        return configurationPersistence;
    }

    @Override
    public ConfigurationPersistence getConfiguration() {
        final Gson gson = new Gson();

        ConfigurationPersistence configurationPersistence = transactionTemplate.execute(new TransactionCallback<ConfigurationPersistence>() {
            @Override
            public ConfigurationPersistence doInTransaction() {
                final PluginSettings pluginSettings = pluginSettingsFactory.createGlobalSettings();
                String data = (String) pluginSettings.get(ConfigurationPersistence.class.getName());
                return gson.fromJson(data, ConfigurationPersistence.class);
            }
        });

        if (configurationPersistence == null) {
            // The default is returned but not persisted, so later reads keep producing it until
            // saveConfiguration is called.
            configurationPersistence = ConfigurationUtil.createDefaultConfiguration();

        }
        return configurationPersistence;
    }

    @Override
    public boolean isLoginInfoConfigurationEnabled() {

        // Single-element arrays are used so the lambda below can assign to them, since a lambda
        // can only capture effectively final locals.
        boolean[] enabled = {true};
        ConfigurationPersistence configurationPersistence = getConfiguration();
        boolean[] validLoginCount = {true};
        boolean[] validLastLoginTime = {true};
        boolean[] validLastLogin = {true};

        // A column missing from the list leaves its flag true. If a name appears twice, the later
        // entry in list order wins.
        configurationPersistence.getExportedColumns().stream().forEach(columnPersistence -> {
            if (columnPersistence.getName().equals("loginCount")) {
                validLoginCount[0] = columnPersistence.isEnabled();
            }
            if (columnPersistence.getName().equals("lastLoginTime")) {
                validLastLoginTime[0] = columnPersistence.isEnabled();
            }
            if (columnPersistence.getName().equals("lastLogin")) {
                validLastLogin[0] = columnPersistence.isEnabled();

            }
        });

        // The result is false as soon as any one of the three columns is present and disabled. For
        // example, loginCount enabled plus lastLogin disabled gives false, and a list with none of
        // the three gives true.
        if (!validLoginCount[0] || !validLastLoginTime[0] || !validLastLogin[0]) {
            enabled[0] = false;
        }

        return enabled[0];

    }

}
