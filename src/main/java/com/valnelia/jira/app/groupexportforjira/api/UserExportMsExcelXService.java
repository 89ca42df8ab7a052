package com.valnelia.jira.app.groupexportforjira.api;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public interface UserExportMsExcelXService {

    XSSFWorkbook createWorkBook(UserExportListResult userExportListResult, String timeZone);

    XSSFWorkbook createWorkBook(UserExportListResult userExportListResult, String timeZone, String[]
            selectedExportColumns);
}
