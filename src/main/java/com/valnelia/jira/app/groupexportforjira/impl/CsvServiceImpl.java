/*
 * Writes group search results as CSV records. Each non-null group becomes one nine-field record:
 * its name, application roles, user counts (all, active and inactive), its permission,
 * notification and issue security schemes, and its global permissions. Multi-valued fields are
 * joined with commas into one cell, and the CSV format is left to escape them.
 */
package com.valnelia.jira.app.groupexportforjira.impl;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.valnelia.jira.app.groupexportforjira.api.CsvService;
import com.valnelia.jira.app.groupexportforjira.api.JiraGroupListResult;
import com.valnelia.jira.app.groupexportforjira.model.JiraGroupObject;
import com.valnelia.jira.app.groupexportforjira.util.ExportUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Named;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

@ExportAsService({CsvService.class})
@Named("groupCsvService")
public class CsvServiceImpl implements CsvService {

    private static final Logger.Log LOGGER = Logger.getInstance(CsvServiceImpl.class);

    @Override
    public CSVPrinter createCsvPrinter(JiraGroupListResult jiraGroupListResult, CSVFormat csvFormat, Writer writer) {

        try{
            CSVPrinter csvPrinter = new CSVPrinter(writer, csvFormat);

            List<JiraGroupObject> objectList = jiraGroupListResult.getJiraGroupObjects();

            for (JiraGroupObject jiraGroupObject : objectList) {
                // Null entries in the list are skipped, so no blank row is written for them.
                if(jiraGroupObject != null) {
                    csvPrinter.printRecord(
                            jiraGroupObject.getGroupName(),
                            jiraGroupObject.getJiraGroupApplicationRoleObjects() != null ?
                                    String.join(",", ExportUtil.mapApplicationRoleToString(
                                            jiraGroupObject.getJiraGroupApplicationRoleObjects())) : "",
                            jiraGroupObject.getUsers(),
                            jiraGroupObject.getActiveUsers(),
                            jiraGroupObject.getInActiveUsers(),
                            jiraGroupObject.getAssociatedPermissionSchemes() != null ?
                                    String.join(",", ExportUtil.mapSchemesToString(jiraGroupObject.getAssociatedPermissionSchemes()))
                                    : "",
                            jiraGroupObject.getAssociatedNotificationSchemes() != null ?
                                    String.join(",", ExportUtil.mapSchemesToString(jiraGroupObject.getAssociatedNotificationSchemes()))
                                    : "",
                            jiraGroupObject.getAssociatedIssueSecuritySchemes() != null ?
                                    String.join(",", ExportUtil.mapSchemesToString(jiraGroupObject.getAssociatedIssueSecuritySchemes()))
                                    : "",
                            jiraGroupObject.getJiraGlobalPermissions() != null ?
                                    String.join(",", jiraGroupObject.getJiraGlobalPermissions())
                                    : ""

                    );
                }
            }
            return csvPrinter;
        } catch (IOException e) {
            LOGGER.error("Error creating CSV Printer", e);
        }
        return null;
    }

    // Turns a property map into one string of "key: value" pairs joined by ", ". For example,
    // {a=1} becomes "a: 1". A null or empty map gives "".
    public static String renderUserProperties(Map<String, String> userProperties) {

        if(userProperties != null && userProperties.size() > 0) {

            // A HashSet keeps no order, so pairs can come out in any order from one run to the
            // next.
            Set<String> result = new HashSet<>();

            userProperties.forEach((k,v) -> {

                result.add(k + ": " + v);
            });
            return String.join(", ", result);
        } else {
            return "";
        }
    }
}
