/*
 * Contract for asking whether the app's license is present and valid.
 */
package com.valnelia.jira.app.groupexportforjira.api;

public interface ApplicationLicenseService {

    boolean isLicenseValid();
    boolean licenseExists();
}
