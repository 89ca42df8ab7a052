package com.valnelia.jira.app.userexport.api;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Service to create instances of Apache POI
 * XSSFWorkbooks that contain
 * UserExportListResult objects.
 */
public interface MsExcelXService
{
    // Main creation method that uses all columns
    XSSFWorkbook createWorkBook(UserExportListResult userExportListResult,
                                        String sheetName);
    // Method that takes in an array of Strings as columns.
    XSSFWorkbook createWorkBook(UserExportListResult userExportListResult,
                                        String sheetName,
                                        String[] columns);
}
