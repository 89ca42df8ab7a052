/*
 * Declares building an XSSF workbook on a named sheet from a user export result, optionally with
 * selected columns.
 */
package com.valnelia.jira.app.groupexportforjira.api;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public interface UserExportMsExcelXService {

    XSSFWorkbook createWorkBook(UserExportListResult userExportListResult, String sheetName);

    XSSFWorkbook createWorkBook(UserExportListResult userExportListResult, String sheetName, String[]
            selectedExportColumns);
}
