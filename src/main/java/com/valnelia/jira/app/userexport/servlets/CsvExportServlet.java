/*
 * Serves a CSV export of users to Jira administrators on POST. After the shared admin check it
 * collects all matching users, translates the default column headers into the current user's
 * language, and has CsvService print them to the response writer. The semicolon flag picks the
 * delimiter format, and userexport_download adds an attachment header with a random file name.
 */
package com.valnelia.jira.app.userexport.servlets;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.jira.app.userexport.api.CsvService;
import com.valnelia.jira.app.userexport.api.JiraUserService;
import com.valnelia.jira.app.userexport.api.UserExportListResult;
import com.valnelia.jira.app.userexport.model.JiraUserSearchObject;
import com.valnelia.jira.app.userexport.util.CsvUtil;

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
    public CsvExportServlet(UserManager userManager, LoginUriProvider loginUriProvider, JiraUserService jiraUserService, CsvService csvService,
            JiraAuthenticationContext jiraAuthenticationContext) {
        super(userManager, loginUriProvider, jiraUserService, jiraAuthenticationContext);
        this.csvService = csvService;
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) {

        // Both flags are read before the admin check and are false when absent.
        final boolean download = Boolean.parseBoolean(request.getParameter("userexport_download"));
        final boolean semicolon = Boolean.parseBoolean(request.getParameter("semicolon"));

        final boolean isAuthenticated = checkAuthentication();

        if (!isAuthenticated) {
            writeResponse(response, HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return;
        }

        UUID uuid = UUID.randomUUID();

        response.setContentType("text/csv");
        // Without download the CSV is returned inline; with it, the browser saves a file such as
        // jirauserexport-csv-<random UUID>.csv.
        if (download) {
            response.setHeader("Content-Disposition", "attachment; filename=\"jirauserexport-csv-"
                    + uuid.toString() + ".csv\"");
        }

        Writer writer;
        try {
            writer = response.getWriter();

            // This call also sets the token cookie on this response.
            JiraUserSearchObject jiraUserSearchObject = createJiraUserSearchObject(request, response);
            UserExportListResult userExportListResult = getAllUsers(jiraUserSearchObject);

            String[] headers = CsvUtil.translateHeaderKeys(CsvUtil.DEFAULT_TRANSLATED_HEADERS, jiraAuthenticationContext.getI18nHelper());

            CSVPrinter csvPrinter;

            if (semicolon) {
                csvPrinter = csvService.createCsvPrinter(userExportListResult, CsvUtil.createSemicolonTranslatedHeadersCsvFormat(headers), writer);
            } else {
                csvPrinter = csvService.createCsvPrinter(userExportListResult, CsvUtil.createDefaultTranslatedHeadersCsvFormat(headers), writer);
            }

            // close(true) flushes the printed rows to the writer before closing it; a null printer
            // is logged and answered with status 500.
            if (csvPrinter != null) {
                csvPrinter.close(true);
            } else {
                LOGGER.error("Unable to create CSV Printer");
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } catch (IOException e) {
            LOGGER.error("Unable to get outputstream", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
