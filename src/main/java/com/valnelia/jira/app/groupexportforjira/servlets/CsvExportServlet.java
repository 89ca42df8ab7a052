/*
 * Streams matching groups as CSV to an administrator. doPost reads two flags, authenticates, and
 * sets the content type and optional attachment header. It then takes the response writer, runs
 * the search built by the base class, and translates the column headers for the current user.
 * CsvService builds a printer over the writer in comma or semicolon form, and closing that printer
 * ends the output.
 */
package com.valnelia.jira.app.groupexportforjira.servlets;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.jira.app.groupexportforjira.api.CsvService;
import com.valnelia.jira.app.groupexportforjira.api.JiraGroupListResult;
import com.valnelia.jira.app.groupexportforjira.api.JiraGroupService;
import com.valnelia.jira.app.groupexportforjira.model.JiraGroupSearchObject;
import com.valnelia.jira.app.groupexportforjira.util.CsvUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.UUID;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.csv.CSVPrinter;

public class CsvExportServlet extends AbstractExportServlet {

    private static final Logger.Log LOGGER = Logger.getInstance(CsvExportServlet.class);
    private final CsvService csvService;

    @Inject
    public CsvExportServlet(UserManager userManager, LoginUriProvider loginUriProvider,
                            JiraGroupService jiraGroupService, CsvService csvService,
                            JiraAuthenticationContext jiraAuthenticationContext) {
        super(userManager, loginUriProvider, jiraGroupService, jiraAuthenticationContext);
        this.csvService = csvService;
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a missing or
        // other value means inline display and comma separators.
        boolean download = Boolean.parseBoolean(request.getParameter("groupexport_download"));
        boolean semicolon = Boolean.parseBoolean(request.getParameter("semicolon"));

        boolean isAuthenticated = checkAuthentication();
        if (!isAuthenticated) {
            writeResponse(response, 401, "Not Authorized");
            return;
        }

        UUID uuid = UUID.randomUUID();

        // Set before getWriter is called, since character settings made after that call no longer
        // affect the writer.
        response.setContentType("text/csv");

        if (download) {
            // A random UUID keeps each downloaded file name distinct, in the form
            // jira-group-export-<uuid>.csv.
            response.setHeader("Content-Disposition", "attachment; filename=\"jira-group-export-" + uuid.toString() + ".csv\"");
        }

        Writer writer = null;

        try {
            writer = response.getWriter();

            JiraGroupSearchObject jiraGroupSearchObject = createJiraGroupSearchObject(request);
            JiraGroupListResult jiraGroupListResult = jiraGroupService.findGroupsBySearch(jiraGroupSearchObject);

            // Headers are translated with the current user's I18n helper, so column titles follow
            // the language of the person exporting.
            String[] headers = CsvUtil.translateHeaderKeys(CsvUtil.DEFAULT_TRANSLATED_HEADERS,
                    jiraAuthenticationContext.getI18nHelper());

            CSVPrinter csvPrinter;
            if (semicolon) {
                csvPrinter = csvService.createCsvPrinter(jiraGroupListResult,
                        CsvUtil.createSemicolonTranslatedHeadersCsvFormat(headers), writer);
            } else {
                csvPrinter = csvService.createCsvPrinter(jiraGroupListResult,
                        CsvUtil.createDefaultTranslatedHeadersCsvFormat(headers), writer);
            }

            if (csvPrinter != null) {
                // Closing with flush pushes any buffered records to the response before the writer
                // is closed. A null printer is only logged, leaving a 200 response with no body.
                csvPrinter.close(true);
            } else {
                LOGGER.error("Unable to create CSV Printer");
            }
        } catch (IOException e) {
            // Failures after the content type is set are only logged, so the client receives
            // whatever was already written.
            LOGGER.error("Unable to get outputstream", e);
        }
    }
}
