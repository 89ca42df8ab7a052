package com.valnelia.jira.app.userexport.api;

/**
 * Service to determine the validity of the plugin's application licence.
 */
public interface ApplicationLicenseService
{
    boolean isLicenseValid();
    boolean licenseExists();
    boolean isEvaluation();
}
