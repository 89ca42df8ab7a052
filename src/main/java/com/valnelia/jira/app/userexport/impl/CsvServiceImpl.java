/*
 * Writes exported users as CSV records through Commons CSV, and supplies the user-properties
 * rendering that the Excel exporter also uses. createCsvPrinter wraps the caller's writer, prints
 * one 14-field record per non-null user, and returns the printer to the caller still open;
 * renderUserProperties flattens a property map into one text field.
 */
package com.valnelia.jira.app.userexport.impl;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.valnelia.jira.app.userexport.api.CsvService;
import com.valnelia.jira.app.userexport.api.UserExportListResult;
import com.valnelia.jira.app.userexport.model.JiraUserObject;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Named;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

@ExportAsService(CsvService.class)
@Named("csvService")
public class CsvServiceImpl implements CsvService {

    private static final Logger.Log LOGGER = Logger.getInstance(CsvServiceImpl.class);

    @Override
    public CSVPrinter createCsvPrinter(UserExportListResult userExportListResult, CSVFormat csvFormat, Writer writer) {
        // Records follow list order and null entries are skipped; the field order matches the
        // Excel exporter's column order. If creating the printer or writing any record throws
        // IOException, the error is logged and null is returned, so callers must check the result.
        try {
            CSVPrinter csvPrinter = new CSVPrinter(writer, csvFormat);
            List<JiraUserObject> objectList = userExportListResult.getUserObjects();
            for(JiraUserObject userObject : objectList) {
                if(userObject != null) {
                    // The group, application key and application name lists each become a single
                    // field joined with a bare comma, and a null list gives an empty field.
                    csvPrinter.printRecord(userObject.getJiraId(),
                            userObject.getFullName(),
                            userObject.getUsername(),
                            userObject.getEmail(),
                            userObject.getLoginCount(),
                            userObject.getLastLogin(),
                            userObject.getLastLoginTime(),
                            userObject.isActive() ? "Active" : "Inactive",
                            userObject.getGroups() != null ? String.join(",", userObject.getGroups()) : "",
                            userObject.getApplicationKeys() != null ? String.join(",", userObject.getApplicationKeys()) : "",
                            userObject.getApplicationNames() != null ? String.join(",", userObject.getApplicationNames()) : "",
                            userObject.getUserDirectory(),
                            userObject.getPreferredLanguage(),
                            renderUserProperties(userObject.getUserProperties()));
                }
            }
            return csvPrinter;
        } catch (IOException e) {
            LOGGER.error("Error creating CSV Printer", e);
            return null;
        }
    }

    /**
     * Renders each entry as "key: value" and joins them with ", ", e.g. {theme=dark, lang=en}
     * gives "theme: dark, lang: en" in either order, because the HashSet decides the order; a null
     * or empty map gives "".
     */
    public static String renderUserProperties(Map<String, String> userProperties) {
        if(userProperties != null && userProperties.size() > 0) {
            Set<String> result = new HashSet<>();
            userProperties.forEach((key, value) -> {
                result.add(key + ": " + value);
            });
            return String.join(", ", result);
        }
        return "";
    }
}
