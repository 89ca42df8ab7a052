/*
 * Serves an .xlsx export of users to Jira administrators on POST. After the shared admin check it
 * collects all matching users, builds an XSSF workbook through MsExcelXService with translated
 * headers and a translated sheet name, and streams it as the response body. The file is always
 * sent as an attachment named with a random UUID.
 */
package com.valnelia.jira.app.userexport.servlets;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.jira.app.userexport.api.JiraUserService;
import com.valnelia.jira.app.userexport.api.MsExcelXService;
import com.valnelia.jira.app.userexport.api.UserExportListResult;
import com.valnelia.jira.app.userexport.model.JiraUserSearchObject;
import com.valnelia.jira.app.userexport.util.CsvUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class MsExcelXExportServlet extends AbstractExportServlet {

    private static final Logger.Log LOGGER = Logger.getInstance(MsExcelXExportServlet.class);

    private final MsExcelXService msExcelXService;

    @Inject
    public MsExcelXExportServlet(UserManager userManager, LoginUriProvider loginUriProvider, JiraUserService jiraUserService, MsExcelXService msExcelXService,
            JiraAuthenticationContext jiraAuthenticationContext) {
        super(userManager, loginUriProvider, jiraUserService, jiraAuthenticationContext);
        this.msExcelXService = msExcelXService;
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) {

        boolean isAuthenticated = checkAuthentication();

        if (!isAuthenticated) {
            writeResponse(response, HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return;
        }

        UUID uuid = UUID.randomUUID();

        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // This export has no download flag, unlike the CSV and XML exports; the workbook is always
        // offered as a file such as jirauserexport-msexcelx-<random UUID>.xlsx.
        response.setHeader("Content-Disposition", "attachment; filename=\"jirauserexport-msexcelx-"
                + uuid.toString() + ".xlsx\"");

        OutputStream outputStream = null;
        try {
            // Only the byte stream is used, so getWriter must not be called on this response.
            outputStream = response.getOutputStream();

            JiraUserSearchObject jiraUserSearchObject = createJiraUserSearchObject(request, response);
            UserExportListResult userExportListResult = getAllUsers(jiraUserSearchObject);

            I18nHelper i18nHelper = jiraAuthenticationContext.getI18nHelper();

            String[] headers = CsvUtil.translateHeaderKeys(CsvUtil.DEFAULT_TRANSLATED_HEADERS, i18nHelper);

            // The sheet name comes from the userexport.plugin.admin.export.sheetname key, and the
            // column titles come from the same translated defaults that the CSV export uses.
            XSSFWorkbook workbook = msExcelXService.createWorkBook(userExportListResult, i18nHelper.getText("userexport.plugin.admin.export.sheetname"),
                    headers);

            workbook.write(outputStream);

            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            LOGGER.error("Unable to get outputstream", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
