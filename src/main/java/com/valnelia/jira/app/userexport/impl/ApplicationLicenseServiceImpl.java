/*
 * Answers license questions for the user-export plugin. The constructor reads license.properties
 * from the classpath. A non-blank license-enabled value that does not parse as true sets a flag,
 * and that flag makes isLicenseValid return true without consulting the license manager.
 * Otherwise, validity and evaluation status come from the plugin license manager's current
 * license, and both report false when no license is present.
 */
package com.valnelia.jira.app.userexport.impl;

import com.atlassian.core.util.ClassLoaderUtils;
import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.valnelia.jira.app.userexport.api.ApplicationLicenseService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;

@ExportAsService(ApplicationLicenseService.class)
@Named("applicationLicenseService")
public class ApplicationLicenseServiceImpl implements ApplicationLicenseService {

    private static final Logger.Log LOGGER = Logger.getInstance(ApplicationLicenseServiceImpl.class);

    @ComponentImport
    private final PluginLicenseManager pluginLicenseManager;

    /**
     * Set only in the constructor. It stays false when the property is missing, blank or any case
     * of "true"; for example, license-enabled=false or license-enabled=no sets it.
     */
    private boolean isLicenseFromPropertiesOk;

    @Inject
    public ApplicationLicenseServiceImpl(
            PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
        InputStream iStream = ClassLoaderUtils.getResourceAsStream("license.properties", this.getClass());
        Properties p = new Properties();
        try {
            p.load(iStream);
        } catch (IOException e) {
            // A read failure aborts construction with an unchecked exception, so no service
            // instance is created.
            throw new RuntimeException(e);
        }
        String licenseEnabled = p.getProperty("license-enabled");
        if(StringUtils.isNotBlank(licenseEnabled)) {
            if(!Boolean.parseBoolean(licenseEnabled)) {
                isLicenseFromPropertiesOk = true;
                LOGGER.info("license check is disabled for user export for Jira");
            }
        }
    }

    @Override
    public boolean isLicenseValid() {
        if(isLicenseFromPropertiesOk) {
            return true;
        }
        // The license is fetched from the manager on every call, so a changed license takes effect
        // at once. An undefined option, or a null inside it, counts as invalid.
        if(pluginLicenseManager.getLicense().isDefined() && pluginLicenseManager.getLicense().get() != null) {
            return pluginLicenseManager.getLicense().get().isValid();
        } else {
            return false;
        }
    }

    @Override
    public boolean licenseExists() {
        return true;
    }

    @Override
    public boolean isEvaluation() {
        // The properties flag is not checked here, so this still reports the installed license
        // even when validity checking is disabled.
        if(pluginLicenseManager.getLicense().isDefined() && pluginLicenseManager.getLicense().get() != null) {
            return pluginLicenseManager.getLicense().get().isEvaluation();
        } else {
            return false;
        }
    }
}
