/*
 * Writes users from a UserExportListResult as CSV records to a Writer the caller supplies, one
 * record per non-null user in the same fourteen-value order as the user workbook;
 * renderUserProperties is shared with that workbook. The printer is neither flushed nor closed
 * here, so the caller owns both it and the writer.
 */
package com.valnelia.jira.app.groupexportforjira.impl;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.valnelia.jira.app.groupexportforjira.api.UserExportCsvService;
import com.valnelia.jira.app.groupexportforjira.api.UserExportListResult;
import com.valnelia.jira.app.groupexportforjira.model.JiraUserObject;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Named;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

@ExportAsService(UserExportCsvService.class)
@Named("groupUserExportCsvService")
public class UserExportCsvServiceImpl implements UserExportCsvService {
    private static final Logger.Log LOGGER = Logger.getInstance(CsvServiceImpl.class);
    @Override
    public CSVPrinter createCsvPrinter(UserExportListResult userExportListResult, CSVFormat csvFormat, Writer writer) {
        CSVPrinter csvPrinter;
        try {
            // write user objects
            csvPrinter = new CSVPrinter(writer, csvFormat);
            final List<JiraUserObject> objectList = userExportListResult.getUserObjects();
            for (JiraUserObject userObject : objectList) {
                if (userObject != null) {
                    // List fields are joined with bare commas and null lists give an empty field;
                    // quoting is left to the given CSVFormat, so a joined value is printed as a
                    // single field.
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
        } catch (IOException e) {
            LOGGER.error("Error creating CSV Printer", e);
            // Returns null rather than throwing, so callers must check the result; records printed
            // before the failure stay in the writer.
            return null;
        }

        return csvPrinter;
    }

    /**
     * Renders each entry as "key: value" and joins them with ", ", e.g. {a=1, b=2} gives "a: 1, b:
     * 2"; the HashSet makes the order unspecified, and a null or empty map gives "".
     */
    public static String renderUserProperties(Map<String, String> userProperties) {
        if (userProperties != null && userProperties.size() > 0) {
            Set<String> result = new HashSet<String>();
            userProperties.forEach( (key, value) -> {
                result.add(key + ": " + value);
            });
            return String.join(", ", result);
        }
        return "";
    }
}
