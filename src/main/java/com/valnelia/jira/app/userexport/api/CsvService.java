/*
 * Declares a single operation that turns a user export result into a CSVPrinter bound to a format
 * and writer supplied by the caller.
 */
package com.valnelia.jira.app.userexport.api;

import java.io.Writer;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * Service to generate CSV documents
 */
public interface CsvService
{
    CSVPrinter createCsvPrinter(UserExportListResult userExportListResult,
                                CSVFormat format,
                                Writer writer);
}
