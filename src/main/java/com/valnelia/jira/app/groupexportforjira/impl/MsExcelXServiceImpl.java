/*
 * Builds an in-memory .xlsx workbook from a group search result: a single sheet with a header row
 * at index 0, then one row per non-null group with nine text cells in a fixed column order.
 * Multi-valued fields are joined with commas and null collections become empty cells. A failure
 * while writing the data rows is logged and rethrown as IllegalStateException.
 */
package com.valnelia.jira.app.groupexportforjira.impl;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.valnelia.jira.app.groupexportforjira.api.JiraGroupListResult;
import com.valnelia.jira.app.groupexportforjira.api.MsExcelXService;
import com.valnelia.jira.app.groupexportforjira.model.JiraGroupObject;
import com.valnelia.jira.app.groupexportforjira.util.CsvUtil;
import com.valnelia.jira.app.groupexportforjira.util.ExportUtil;

import java.util.List;

import javax.inject.Named;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

@ExportAsService(MsExcelXService.class)
@Named("groupMsExcelXService")
public class MsExcelXServiceImpl implements MsExcelXService {
    private static final Logger.Log LOGGER = Logger.getInstance(MsExcelXServiceImpl.class);

    @Override
    public XSSFWorkbook createWorkBook(JiraGroupListResult jiraGroupListResult, String sheetName) {
        // Falls back to CsvUtil.DEFAULT_HEADERS when the caller gives no header names.
        return createWorkBook(jiraGroupListResult, sheetName, CsvUtil.DEFAULT_HEADERS);
    }

    @Override
    public XSSFWorkbook createWorkBook(JiraGroupListResult jiraGroupListResult, String sheetName, String[] headerNames) {
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet(sheetName);
        XSSFRow headerRow = sheet.createRow(0);

        // One header cell per name given, independent of the nine data columns; with fewer names
        // the later data columns have no header text.
        for(int i = 0; i < headerNames.length; i++) {
            headerRow.createCell(i).setCellValue(headerNames[i]);
        }

        try {
            final List<JiraGroupObject> objectList = jiraGroupListResult.getJiraGroupObjects();
            // Data rows start at 1 under the header and idx only advances for non-null groups, so
            // nulls leave no gaps: for [A, null, B], A goes to row 1 and B to row 2.
            int idx = 1;
            for (JiraGroupObject groupObject : objectList) {
                if (groupObject != null) {
                    // The column indexes below are fixed and must match the order of the header
                    // names; a null group name is written as the text "null" through
                    // String.valueOf.
                    XSSFRow normalRow = sheet.createRow(idx);
                    // ordinal 0 -> group name
                    createCellStringValueForRow(normalRow, 0, String.valueOf(groupObject.getGroupName()));
                    // ordinal 1 -> application roles
                    createCellStringValueForRow(normalRow, 1, groupObject.getJiraGroupApplicationRoleObjects() != null ? String.join(",", ExportUtil.mapApplicationRoleToString(groupObject.getJiraGroupApplicationRoleObjects())) : "");
                    // ordinal 2 -> users
                    createCellStringValueForRow(normalRow, 2, String.valueOf(groupObject.getUsers()));
                    // ordinal 3 -> active users
                    createCellStringValueForRow(normalRow, 3, String.valueOf(groupObject.getActiveUsers()));
                    // ordinal 4 -> inactive users
                    createCellStringValueForRow(normalRow, 4, String.valueOf(groupObject.getInActiveUsers()));
                    // ordinal 5 -> associated permission schemes
                    createCellStringValueForRow(normalRow, 5, groupObject.getAssociatedPermissionSchemes() != null ? String.join(",", ExportUtil.mapSchemesToString(groupObject.getAssociatedPermissionSchemes())) : "");
                    // ordinal 6 -> associated notification schemes
                    createCellStringValueForRow(normalRow, 6, groupObject.getAssociatedNotificationSchemes() != null ? String.join(",", ExportUtil.mapSchemesToString(groupObject.getAssociatedNotificationSchemes())) : "");
                    // ordinal 7 -> associated issue security schemes
                    createCellStringValueForRow(normalRow, 7, groupObject.getAssociatedIssueSecuritySchemes() != null ? String.join(",", ExportUtil.mapSchemesToString(groupObject.getAssociatedIssueSecuritySchemes())) : "");
                    // ordinal 8 -> jira global permissions
                    createCellStringValueForRow(normalRow, 8, groupObject.getJiraGlobalPermissions() != null ? String.join(",", groupObject.getJiraGlobalPermissions()) : "");

                    // Incremented last, so the next group gets the row after the one just filled.
                    idx++;
                }
            }
        } catch (Exception e) {
            LOGGER.error("Error creating MS Excel X workbook", e);
            // Rethrown unchecked, so the caller gets an exception instead of a workbook with
            // missing rows.
            throw new IllegalStateException("Error creating MS Excel X workbook", e);
        }
        return workbook;
    }

    /**
     * Every data cell goes through this, so the member counts are stored as text cells, not
     * numbers.
     */
    private void createCellStringValueForRow(XSSFRow row, int columnIndex, String value) {
        XSSFCell cell = row.createCell(columnIndex);
        cell.setCellValue(value);
    }

    private void createCellBooleanValueForRow(XSSFRow row, int columnIndex, boolean value) {
        XSSFCell cell = row.createCell(columnIndex);
        cell.setCellValue(value);
    }
}
