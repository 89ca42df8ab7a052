/*
 * Builds an in-memory .xlsx workbook of exported users with Apache POI: one sheet, a header row at
 * index 0, then one row per non-null user. The two-argument createWorkBook falls back to
 * CsvUtil.DEFAULT_HEADERS. Every data cell is written as text through createCellStringValueForRow,
 * in the same column order as the CSV export and with the same user-properties rendering.
 */
package com.valnelia.jira.app.userexport.impl;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.valnelia.jira.app.userexport.api.MsExcelXService;
import com.valnelia.jira.app.userexport.api.UserExportListResult;
import com.valnelia.jira.app.userexport.model.JiraUserObject;
import com.valnelia.jira.app.userexport.util.CsvUtil;

import java.util.List;

import javax.inject.Named;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

@ExportAsService(MsExcelXService.class)
@Named("msExcelXService")
public class MsExcelXServiceImpl implements MsExcelXService {

    private static final Logger.Log LOGGER = Logger.getInstance(MsExcelXServiceImpl.class);

    @Override
    public XSSFWorkbook createWorkBook(UserExportListResult exportListResult, String sheetName) {
        return createWorkBook(exportListResult, sheetName, CsvUtil.DEFAULT_HEADERS);
    }

    /**
     * Header cells take the given names in order, but data rows always fill columns 0 to 13
     * whatever the length of headerNames, so a shorter header array leaves the later columns
     * unlabelled.
     */
    @Override
    public XSSFWorkbook createWorkBook(UserExportListResult exportListResult, String sheetName, String[] headerNames) {
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet(sheetName);

        XSSFRow headerRow = sheet.createRow(0);
        for (int i = 0; i < headerNames.length; i++) {
            XSSFCell cell = headerRow.createCell(i);
            cell.setCellValue(headerNames[i]);
        }

        try {
            List<JiraUserObject> objectList = exportListResult.getUserObjects();
            // The row index starts at 1, just below the header, and only advances for non-null
            // users, so skipped entries leave no blank rows; e.g. users [a, null, b] land in rows
            // 1 and 2.
            int idx = 1;
            for(JiraUserObject userObject : objectList) {
                if(userObject != null) {
                    XSSFRow normalRow = sheet.createRow(idx);
                    // Numeric values such as the id, login count and last login time are turned
                    // into strings first, so those cells hold text rather than numbers.
                    createCellStringValueForRow(normalRow, 0, String.valueOf(userObject.getJiraId()));
                    createCellStringValueForRow(normalRow, 1, userObject.getFullName());
                    createCellStringValueForRow(normalRow, 2, userObject.getUsername());
                    createCellStringValueForRow(normalRow, 3, userObject.getEmail());
                    createCellStringValueForRow(normalRow, 4, String.valueOf(userObject.getLoginCount()));
                    createCellStringValueForRow(normalRow, 5, userObject.getLastLogin());
                    createCellStringValueForRow(normalRow, 6, String.valueOf(userObject.getLastLoginTime()));
                    // The active flag is written as the words Active or Inactive, matching the CSV
                    // export.
                    createCellStringValueForRow(normalRow, 7, userObject.isActive() ? "Active" : "Inactive");
                    createCellStringValueForRow(normalRow, 8, userObject.getGroups() != null ? String.join(",", userObject.getGroups()) : "");
                    createCellStringValueForRow(normalRow, 9, userObject.getApplicationKeys() != null ? String.join(",", userObject.getApplicationKeys()) : "");
                    createCellStringValueForRow(normalRow, 10, userObject.getApplicationNames() != null ? String.join(",", userObject.getApplicationNames()) : "");
                    createCellStringValueForRow(normalRow, 11, userObject.getUserDirectory());
                    createCellStringValueForRow(normalRow, 12, userObject.getPreferredLanguage());
                    createCellStringValueForRow(normalRow, 13, CsvServiceImpl.renderUserProperties(userObject.getUserProperties()));
                    idx++;
                }
            }
        } catch(Exception e) {
            // Any failure while filling rows is logged and the same exception is rethrown, so a
            // caller never receives a partly filled workbook.
            LOGGER.error("Error creating MS Excel X workbook", e);
            throw e;
        }

        return workbook;
    }

    /**
     * Creates the cell at columnIndex on the given row and stores the value as a string cell.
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
