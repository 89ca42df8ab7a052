/*
 * Exports the filtered Jira users as an .xlsx workbook, always offered as a file attachment. After
 * the shared administrator check it sets the spreadsheet content type and file name, then builds
 * the search from the request. It collects all matching users through the base class's paged
 * lookup and asks the Excel service for a workbook. The sheet name and header row come from the
 * current user's translations. The finished workbook is written to the response byte stream in one
 * call.
 */
package com.valnelia.jira.app.groupexportforjira.servlets;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.jira.app.groupexportforjira.api.JiraUserService;
import com.valnelia.jira.app.groupexportforjira.api.UserExportListResult;
import com.valnelia.jira.app.groupexportforjira.api.UserExportMsExcelXService;
import com.valnelia.jira.app.groupexportforjira.model.JiraUserSearchObject;
import com.valnelia.jira.app.groupexportforjira.util.UserExportCsvUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class UserExportMsExcelXExportServlet extends UserExportAbstractExportServlet  {

    /**
     * BASIC LOGGER STRAIGHT FROM JIRA
     */
    private static final com.atlassian.extras.common.log.Logger.Log LOGGER = com.atlassian.extras.common.log.Logger.getInstance(MsExcelXExportServlet.class);

    /**
     * Java service for MS Excel X export
     */
    private final UserExportMsExcelXService msExcelXService;

    /**
     * Constructor
     *
     * @param userManager
     * @param loginUriProvider
     * @param jiraUserService
     * @param msExcelXService
     * @param jiraAuthenticationContext
     */
    @Inject
    public UserExportMsExcelXExportServlet(final UserManager userManager,
                                           final LoginUriProvider loginUriProvider,
                                           JiraUserService jiraUserService,
                                           final UserExportMsExcelXService msExcelXService,
                                           final JiraAuthenticationContext jiraAuthenticationContext) {
        super(userManager, loginUriProvider, jiraUserService, jiraAuthenticationContext);
        this.msExcelXService = msExcelXService;
    }

    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response) {

        // The check runs before any header is set, so a refused caller receives a plain 401 text
        // body instead of a workbook.
        final boolean isAuthenticated = checkAuthentication();

        if (!isAuthenticated) {
            writeResponse(response, 401, "Not Authorized");
            return;
        }

        final UUID uuid = UUID.randomUUID();

        // This servlet reads no download parameter; unlike the CSV and XML user exports, the
        // attachment header is always set.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        response.setHeader("Content-Disposition", "attachment; filename=\"jirauserexport-msexcelx-" + uuid.toString() + ".xlsx\"");

        OutputStream outputStream = null;

        try {

            // The byte stream is taken before the search is built. This still works because
            // createJiraUserSearchObject only adds a cookie and nothing has been written yet.
            outputStream = response.getOutputStream();

            final JiraUserSearchObject jiraUserSearchObject = createJiraUserSearchObject(request, response);

            UserExportListResult userExportListResult = getAllUsers(jiraUserSearchObject);

            // One I18nHelper, tied to the logged-in user, supplies both the header labels and the
            // sheet name.
            final I18nHelper i18nHelper = jiraAuthenticationContext.getI18nHelper();

            final String[] headers = UserExportCsvUtil.translateHeaderKeys(UserExportCsvUtil.DEFAULT_TRANSLATED_HEADERS, i18nHelper);

            // The whole workbook is built in memory from the full user list before any byte is
            // sent.
            final XSSFWorkbook workbook = msExcelXService.createWorkBook(userExportListResult, i18nHelper.getText("userexport.plugin.admin.export.sheetname"), headers);

            // XSSFWorkbook.write leaves the stream open, so it is flushed and closed explicitly
            // afterwards.
            workbook.write(outputStream);

            outputStream.flush();
            outputStream.close();

        } catch (final IOException e) {
            // Any IOException, whether from getting the stream or writing the workbook, is only
            // logged. No error status is set, so the client may receive a truncated file.
            LOGGER.error("Unable to get outputstream", e);
        }
    }
}
