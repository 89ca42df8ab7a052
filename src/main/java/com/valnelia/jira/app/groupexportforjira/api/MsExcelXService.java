/*
 * Declares how a group search result becomes an XSSF workbook on a named sheet, optionally with
 * selected export columns.
 */
package com.valnelia.jira.app.groupexportforjira.api;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public interface MsExcelXService {

    XSSFWorkbook createWorkBook(JiraGroupListResult jiraGroupListResult, String sheetName);

    XSSFWorkbook createWorkBook(JiraGroupListResult jiraGroupListResult,
                                String sheetName, String[] selectedExportColumns);
}
