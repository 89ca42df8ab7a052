/*
 * Contract for turning a group search result into CSV records written to a Writer.
 */
package com.valnelia.jira.app.groupexportforjira.api;

import java.io.Writer;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public interface CsvService {

    CSVPrinter createCsvPrinter(JiraGroupListResult jiraGroupListResult, CSVFormat csvFormat, Writer writer);

}
