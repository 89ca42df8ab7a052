/*
 * Checks the app license with the plugin license manager, unless a bundled license.properties file
 * turns the check off. The properties are read once in the constructor, and the resulting flag is
 * not changed afterwards. isLicenseValid reads the flag first and only asks the license manager
 * when the check is still on.
 */
package com.valnelia.jira.app.groupexportforjira.impl;

import com.atlassian.core.util.ClassLoaderUtils;
import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.valnelia.jira.app.groupexportforjira.api.ApplicationLicenseService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper Class for validating the license of the Application
 * @see ClassLoaderUtils
 * @see Properties
 * */
@ExportAsService({ApplicationLicenseService.class})
@Named("groupApplicationLicenseService")
public class ApplicationLicenseServiceImpl implements ApplicationLicenseService {

    private static final Logger.Log LOGGER = Logger.getInstance(ApplicationLicenseServiceImpl.class);

    // Set only in the constructor. While true, isLicenseValid returns true without asking the
    // license manager.
    private boolean isLicenseFromPropertiesOk;

    @ComponentImport
    private final PluginLicenseManager pluginLicenseManager;

    @Inject
    public ApplicationLicenseServiceImpl(final PluginLicenseManager pluginLicenseManager){
        this.pluginLicenseManager = pluginLicenseManager;
        // The file is looked up through the class loader relative to this class, and it is read
        // while the service is being created.
        InputStream iStream = ClassLoaderUtils.getResourceAsStream("license.properties", getClass());
        Properties p = new Properties();
        try {
            p.load(iStream);
        } catch (IOException e) {
            // An unreadable properties file stops the service from being constructed.
            throw new RuntimeException(e);
        }
        String licenseEnabled = p.getProperty("license-enabled");
        // The check is turned off only for a non-blank value that Boolean.parseBoolean does not
        // read as true. For example, "false" or "no" turn it off, while "TRUE" or a missing key
        // leave it on.
        if(StringUtils.isNotBlank(licenseEnabled) && !Boolean.parseBoolean(licenseEnabled)) {
            isLicenseFromPropertiesOk = true;
            LOGGER.info("license check is disabled for user export for Jira");
        }
    }

    @Override
    public boolean isLicenseValid() {
        if(isLicenseFromPropertiesOk){
            return true;
        }
        // The license is read from the manager's optional value. The code only unwraps it after
        // isDefined reports that a value is present.
        if(pluginLicenseManager.getLicense().isDefined() && pluginLicenseManager.getLicense().get() != null){
            return ((PluginLicense) pluginLicenseManager.getLicense().get()).isValid();
        }
        return false;
    }

    @Override
    public boolean licenseExists() {
        // Returns true in every case, without asking the license manager.
        return true;
    }
}
