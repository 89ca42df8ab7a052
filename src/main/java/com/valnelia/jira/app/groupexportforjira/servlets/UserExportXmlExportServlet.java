/*
 * Exports the filtered Jira users as XML over POST, optionally as a file download. After the
 * shared administrator check it builds the search from the request and gathers every matching user
 * through the base class's paged lookup. It asks the XML service for a DOM document and serialises
 * it to the response byte stream with a JAXP transformer. Unlike the CSV and Excel user exports, a
 * missing document or any exception during the export is answered with a 500 text reply.
 */
package com.valnelia.jira.app.groupexportforjira.servlets;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.jira.app.groupexportforjira.api.JiraUserService;
import com.valnelia.jira.app.groupexportforjira.api.UserExportListResult;
import com.valnelia.jira.app.groupexportforjira.api.UserExportXmlService;
import com.valnelia.jira.app.groupexportforjira.model.JiraUserSearchObject;

import java.io.OutputStream;
import java.util.UUID;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class UserExportXmlExportServlet extends UserExportAbstractExportServlet {

    /**
     * BASIC LOGGER STRAIGHT FROM JIRA
     */
    private static final com.atlassian.extras.common.log.Logger.Log LOGGER = com.atlassian.extras.common.log.Logger.getInstance(XmlExportServlet.class);

    /**
     * Java Service for XML export
     */
    private final UserExportXmlService xmlService;

    /**
     * Constructor
     *
     * @param userManager
     * @param loginUriProvider
     * @param jiraUserService
     * @param xmlService
     * @param jiraAuthenticationContext
     */
    @Inject
    public UserExportXmlExportServlet(final UserManager userManager,
                                      final LoginUriProvider loginUriProvider,
                                      JiraUserService jiraUserService,
                                      final UserExportXmlService xmlService,
                                      final JiraAuthenticationContext jiraAuthenticationContext
    ) {
        super(userManager, loginUriProvider, jiraUserService, jiraAuthenticationContext);
        this.xmlService = xmlService;
    }

    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response) {

        // The flag is true only for the text "true" in any case. It is read before the
        // authentication check but used only after it.
        final boolean download = Boolean.parseBoolean(request.getParameter("userexport_download"));
        final boolean isAuthenticated = checkAuthentication();

        if (!isAuthenticated) {
            writeResponse(response, 401, "Not Authorized");
            return;
        }

        final UUID uuid = UUID.randomUUID();

        // Without the download flag, the XML is sent with no Content-Disposition header and no
        // file name.
        response.setContentType("text/xml");

        if (download) {
            response.setHeader("Content-Disposition", "attachment; filename=\"jirauserexport-xml-" + uuid.toString() + ".xml\"");
        }

        OutputStream outputStream = null;

        try {

            // Taking the byte stream here suits the error paths: writeResponse also calls
            // getOutputStream, which the servlet API permits again on the same response.
            outputStream = response.getOutputStream();

            final JiraUserSearchObject jiraUserSearchObject = createJiraUserSearchObject(request, response);

            UserExportListResult userExportListResult = getAllUsers(jiraUserSearchObject);

            final Document document = xmlService.createDocument(userExportListResult);

            // A null document becomes a 500 reply; nothing has been written at this point, so the
            // status still takes effect.
            if (document == null) {
                LOGGER.error("XML Document is null. Returning an error response");
                writeResponse(response, 500, "Unable to create the XML export");
                return;
            }

            final TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // newTransformer with no stylesheet gives an identity transform, which copies the DOM
            // unchanged to the stream with default output settings.
            final Transformer transformer = transformerFactory.newTransformer();
            final DOMSource domSource = new DOMSource(document);
            final StreamResult streamResult = new StreamResult(outputStream);

            transformer.transform(domSource, streamResult);

            outputStream.flush();
            outputStream.close();

        } catch (final Exception e) {
            // Catching Exception covers IO and transformer failures alike. If part of the XML was
            // already sent and the response committed, the 500 status set in writeResponse no
            // longer takes effect and its text is appended.
            LOGGER.error("Unable to get outputstream", e);
            writeResponse(response, 500, "Unable to create the XML export");
        }
    }
}
