/*
 * Sends matching groups to an administrator as an .xlsx workbook. doPost authenticates, always
 * marks the reply as an attachment, and searches with the base class's request-derived search
 * object. MsExcelXService then builds a workbook whose sheet name and column headers are
 * translated for the current user, and the workbook is written straight to the response stream.
 */
package com.valnelia.jira.app.groupexportforjira.servlets;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.jira.app.groupexportforjira.api.JiraGroupListResult;
import com.valnelia.jira.app.groupexportforjira.api.JiraGroupService;
import com.valnelia.jira.app.groupexportforjira.api.MsExcelXService;
import com.valnelia.jira.app.groupexportforjira.model.JiraGroupSearchObject;
import com.valnelia.jira.app.groupexportforjira.util.CsvUtil;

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
    public MsExcelXExportServlet(UserManager userManager, LoginUriProvider loginUriProvider, JiraGroupService jiraGroupService,
                                 MsExcelXService msExcelXService, JiraAuthenticationContext jiraAuthenticationContext) {
        super(userManager, loginUriProvider, jiraGroupService, jiraAuthenticationContext);
        this.msExcelXService = msExcelXService;
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) {
        boolean isAuthenticated = checkAuthentication();
        if (!isAuthenticated) {
            writeResponse(response, 401, "Not Authorized");
            return;
        }

        UUID uuid = UUID.randomUUID();

        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // Unlike the CSV and JSON servlets, there is no download flag: the file is always sent as
        // an attachment named with a random UUID.
        response.setHeader("Content-Disposition", "attachment; filename=\"jira-group-export-" + uuid.toString() + ".xlsx\"");

        OutputStream outputStream = null;

        try {
            // The raw byte stream is taken because a workbook is binary, and the servlet API does
            // not allow mixing it with getWriter on the same response.
            outputStream = response.getOutputStream();

            JiraGroupSearchObject jiraGroupSearchObject = createJiraGroupSearchObject(request);
            JiraGroupListResult jiraGroupListResult = jiraGroupService.findGroupsBySearch(jiraGroupSearchObject);

            I18nHelper i18nHelper = jiraAuthenticationContext.getI18nHelper();

            // The same translated headers as the CSV export are reused, so both formats share
            // their column titles.
            String[] headers = CsvUtil.translateHeaderKeys(CsvUtil.DEFAULT_TRANSLATED_HEADERS, i18nHelper);

            XSSFWorkbook workbook = msExcelXService.createWorkBook(jiraGroupListResult,
                    i18nHelper.getText("groupexportforjira.plugin.admin.export.sheetname"), headers);

            // XSSFWorkbook.write serializes the whole workbook into the stream; flush and close
            // then finish the body.
            workbook.write(outputStream);

            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            LOGGER.error("Unable to get outputstream", e);
        }
    }
}
