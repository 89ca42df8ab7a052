/*
 * Exports the filtered Jira users as CSV over POST, comma or semicolon separated, optionally as a
 * file download. After the shared administrator check it sets the content type and builds the
 * search from the request. It then collects every matching user through the base class and hands
 * them, with translated headers, to the CSV service, which writes through the response writer.
 */
package com.valnelia.jira.app.groupexportforjira.servlets;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.jira.app.groupexportforjira.api.JiraUserService;
import com.valnelia.jira.app.groupexportforjira.api.UserExportCsvService;
import com.valnelia.jira.app.groupexportforjira.api.UserExportListResult;
import com.valnelia.jira.app.groupexportforjira.model.JiraUserSearchObject;
import com.valnelia.jira.app.groupexportforjira.util.UserExportCsvUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.UUID;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.csv.CSVPrinter;

public class UserExportCsvExportServlet extends UserExportAbstractExportServlet  {

    /**
     * BASIC LOGGER STRAIGHT FROM JIRA
     */
    private static final com.atlassian.extras.common.log.Logger.Log LOGGER = com.atlassian.extras.common.log.Logger.getInstance(CsvExportServlet.class);

    /**
     * Java service for CSV export
     */
    private final UserExportCsvService csvService;

    /**
     * Constructor
     *
     * @param userManager
     * @param loginUriProvider
     * @param jiraUserService
     * @param csvService
     * @param jiraAuthenticationContext
     */
    @Inject
    public UserExportCsvExportServlet(final UserManager userManager,
                                      final LoginUriProvider loginUriProvider,
                                      JiraUserService jiraUserService,
                                      final UserExportCsvService csvService,
                                      final JiraAuthenticationContext jiraAuthenticationContext) {
        super(userManager, loginUriProvider, jiraUserService, jiraAuthenticationContext);
        this.csvService = csvService;
    }

    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response) {

        // Both flags are false unless their parameter is "true" in any case. The semicolon
        // parameter has no userexport_ prefix.
        final boolean download = Boolean.parseBoolean(request.getParameter("userexport_download"));
        final boolean semicolon = Boolean.parseBoolean(request.getParameter("semicolon"));

        final boolean isAuthenticated = checkAuthentication();

        // Authentication is checked before any header is set, so a refused request gets only the
        // 401 text from writeResponse.
        if (!isAuthenticated) {
            writeResponse(response, 401, "Not Authorized");
            return;
        }

        // The random UUID only makes each download file name distinct.
        final UUID uuid = UUID.randomUUID();
        response.setContentType("text/csv");

        if (download) {
            // Without the download flag, no Content-Disposition header is set and the response
            // carries no file name.
            response.setHeader("Content-Disposition", "attachment; filename=\"jirauserexport-csv-" + uuid.toString() + ".csv\"");
        }

        Writer writer = null;

        try {

            // The writer is taken before the search is built; since nothing has been written yet,
            // the token cookie added in createJiraUserSearchObject still reaches the headers.
            writer = response.getWriter();

            final JiraUserSearchObject jiraUserSearchObject = createJiraUserSearchObject(request, response);

            UserExportListResult userExportListResult = getAllUsers(jiraUserSearchObject);

            final String[] headers = UserExportCsvUtil.translateHeaderKeys(UserExportCsvUtil.DEFAULT_TRANSLATED_HEADERS, jiraAuthenticationContext.getI18nHelper());
            final CSVPrinter csvPrinter;

            // The semicolon flag only picks the CSV format; both formats get the same translated
            // header row.
            if (semicolon) {
                csvPrinter = csvService.createCsvPrinter(userExportListResult, UserExportCsvUtil.createSemicolonTranslatedHeadersCsvFormat(headers), writer);
            } else {
                csvPrinter = csvService.createCsvPrinter(userExportListResult, UserExportCsvUtil.createDefaultTranslatedHeadersCsvFormat(headers), writer);
            }

            // Closing with true flushes the printer first and then closes the underlying response
            // writer.
            csvPrinter.close(true);

        } catch (final IOException ex) {
            // An IO failure is only logged. Anything already written stays in the response, and no
            // error status is sent.
            LOGGER.error("Unable to get outputstream", ex);
        }
    }
}
