/*
 * Builds an in-memory .xlsx workbook from a user export result: one sheet, a header row at index
 * 0, then one row per non-null user with fourteen text cells in the same order as the CSV user
 * export. User properties are rendered with UserExportCsvServiceImpl.renderUserProperties so both
 * formats show them alike. A failure while writing rows is logged and rethrown as
 * IllegalStateException.
 */
package com.valnelia.jira.app.groupexportforjira.impl;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.valnelia.jira.app.groupexportforjira.api.UserExportListResult;
import com.valnelia.jira.app.groupexportforjira.api.UserExportMsExcelXService;
import com.valnelia.jira.app.groupexportforjira.model.JiraUserObject;
import com.valnelia.jira.app.groupexportforjira.util.CsvUtil;

import java.util.List;

import javax.inject.Named;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

@ExportAsService(UserExportMsExcelXService.class)
@Named("groupUserExportMsExcelXService")
public class UserExportMsExcelXServiceImpl implements UserExportMsExcelXService {
    private static final Logger.Log LOGGER = Logger.getInstance(MsExcelXServiceImpl.class);

    @Override
    public XSSFWorkbook createWorkBook(UserExportListResult exportListResult, String sheetName) {
        // Uses CsvUtil.DEFAULT_HEADERS when no header names are given; header cells are written
        // for as many names as that array holds, whatever the fourteen data columns need.
        return createWorkBook(exportListResult, sheetName, CsvUtil.DEFAULT_HEADERS);
    }

    @Override
    public XSSFWorkbook createWorkBook(UserExportListResult exportListResult, String sheetName, String[] headerNames) {
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet(sheetName);
        XSSFRow headerRow = sheet.createRow(0);

        // One header cell per given name; columns past the last name get no header text.
        for(int i = 0; i < headerNames.length; i++) {
            headerRow.createCell(i).setCellValue(headerNames[i]);
        }

        try {
            final List<JiraUserObject> objectList = exportListResult.getUserObjects();
            // Rows start at 1 under the header; idx only advances after a non-null user is
            // written, so null entries leave no blank rows.
            int idx = 1;
            for (JiraUserObject userObject : objectList) {
                if (userObject != null) {
                    // Column order 0 to 13 must stay aligned with the header names and with the
                    // CSV record order; numeric values are turned into text with String.valueOf
                    // before being written.
                    XSSFRow normalRow = sheet.createRow(idx);
                    // ordinal 0 -> user jira id
                    createCellStringValueForRow(normalRow, 0, String.valueOf(userObject.getJiraId()));
                    // ordinal 1 -> full name
                    createCellStringValueForRow(normalRow, 1, userObject.getFullName());
                    // ordinal 2 -> username
                    createCellStringValueForRow(normalRow, 2, userObject.getUsername());
                    // ordinal 3 -> email address
                    createCellStringValueForRow(normalRow, 3, userObject.getEmail());
                    // ordinal 4 -> login count
                    createCellStringValueForRow(normalRow, 4, String.valueOf(userObject.getLoginCount()));
                    // ordinal 5 -> last login
                    createCellStringValueForRow(normalRow, 5, userObject.getLastLogin());
                    // ordinal 6 -> last login time
                    createCellStringValueForRow(normalRow, 6, String.valueOf(userObject.getLastLoginTime()));
                    // ordinal 7 -> is active?
                    createCellStringValueForRow(normalRow, 7, userObject.isActive() ? "Active" : "Inactive");
                    // ordinal 8 -> groups
                    createCellStringValueForRow(normalRow, 8,
                            userObject.getGroups() != null ? String.join(",", userObject.getGroups()) : "");
                    // ordinal 9 -> application keys
                    createCellStringValueForRow(normalRow, 9,
                            userObject.getApplicationKeys() != null ? String.join(",", userObject.getApplicationKeys()) : "");
                    // ordinal 10 -> application names
                    createCellStringValueForRow(normalRow, 10,
                            userObject.getApplicationNames() != null ? String.join(",", userObject.getApplicationNames()) : "");
                    // ordinal 11 -> user directory
                    createCellStringValueForRow(normalRow, 11, userObject.getUserDirectory());
                    // ordinal 12 -> preferred language
                    createCellStringValueForRow(normalRow, 12, userObject.getPreferredLanguage());
                    // ordinal 13 -> user properties
                    createCellStringValueForRow(normalRow, 13,
                            UserExportCsvServiceImpl.renderUserProperties(userObject.getUserProperties()));

                    // Same no-gap rule as the group workbook: for [u1, null, u2], u1 lands on row
                    // 1 and u2 on row 2.
                    idx++;
                }
            }
        } catch (Exception e) {
            LOGGER.error("Error creating MS Excel X workbook", e);
            // Rethrown unchecked, so no partly filled workbook is returned to the caller.
            throw new IllegalStateException("Error creating MS Excel X workbook", e);
        }
        return workbook;
    }

    /**
     * Every cell is a string cell, so ids and login counts sort as text in the spreadsheet.
     */
    private void createCellStringValueForRow(XSSFRow row, int columnIndex, String value) {
        XSSFCell cell = row.createCell(columnIndex);
        cell.setCellValue(value);
    }
}
