/*
 * Exports the Jira groups that match a search as XML over POST, optionally as a file download.
 * After the base class's authentication check it builds the group search from the request and gets
 * the matching groups in one findGroupsBySearch call on the inherited group service. The XML
 * service turns them into a DOM document, which a JAXP transformer serialises to the response byte
 * stream. A null document or any exception is answered with a 500 text reply through
 * writeResponse.
 */
package com.valnelia.jira.app.groupexportforjira.servlets;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.jira.app.groupexportforjira.api.JiraGroupListResult;
import com.valnelia.jira.app.groupexportforjira.api.JiraGroupService;
import com.valnelia.jira.app.groupexportforjira.api.XmlService;
import com.valnelia.jira.app.groupexportforjira.model.JiraGroupSearchObject;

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

/**
 * XML export servlet
 *
 */
public class XmlExportServlet extends AbstractExportServlet {

    /**
     * BASIC LOGGER STRAIGHT FROM JIRA
     */
    private static final com.atlassian.extras.common.log.Logger.Log LOGGER = com.atlassian.extras.common.log.Logger.getInstance(XmlExportServlet.class);

    /**
     * Java Service for XML export
     */
    private final XmlService xmlService;

    /**
     * Constructor
     *
     * @param userManager
     * @param loginUriProvider
     * @param jiraGroupService
     * @param xmlService
     * @param jiraAuthenticationContext
     */
    @Inject
    public XmlExportServlet(final UserManager userManager,
                            final LoginUriProvider loginUriProvider,
                            JiraGroupService jiraGroupService,
                            final XmlService xmlService,
                            final JiraAuthenticationContext jiraAuthenticationContext
    ) {
        super(userManager, loginUriProvider, jiraGroupService, jiraAuthenticationContext);
        this.xmlService = xmlService;
    }

    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response) {

        // Group exports read the groupexport_ prefixed flag, not the userexport_ one. It is false
        // unless the value is "true" in any case.
        final boolean download = Boolean.parseBoolean(request.getParameter("groupexport_download"));
        final boolean isAuthenticated = checkAuthentication();

        // Refused callers get a 401 text reply before any XML header is set.
        if (!isAuthenticated) {
            writeResponse(response, 401, "Not Authorized");
            return;
        }

        // The random UUID only keeps each downloaded file name distinct.
        final UUID uuid = UUID.randomUUID();

        response.setContentType("text/xml");

        if (download) {
            // Without the download flag, the XML goes out with no Content-Disposition header or
            // file name.
            response.setHeader("Content-Disposition", "attachment; filename=\"jira-group-export-" + uuid.toString() + ".xml\"");
        }

        OutputStream outputStream = null;

        try {

            // The byte stream is taken first; writeResponse on the error paths asks for the same
            // stream again, which the servlet API allows.
            outputStream = response.getOutputStream();

            // Unlike the user exports, this builds the search from the request alone and gets all
            // matching groups in one service call rather than pages of 500.
            final JiraGroupSearchObject groupSearchObject = createJiraGroupSearchObject(request);
            final JiraGroupListResult jiraGroupListResult = jiraGroupService.findGroupsBySearch(groupSearchObject);

            final Document document = xmlService.createDocument(jiraGroupListResult);

            // A null document yields a 500 reply; nothing has been written yet, so the status
            // takes effect.
            if (document == null) {
                LOGGER.error("XML Document is null. Returning an error response");
                writeResponse(response, 500, "Unable to create the XML export");
                return;
            }

            final TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // With no stylesheet, this is an identity transform that copies the DOM unchanged to
            // the stream.
            final Transformer transformer = transformerFactory.newTransformer();
            final DOMSource domSource = new DOMSource(document);
            final StreamResult streamResult = new StreamResult(outputStream);

            transformer.transform(domSource, streamResult);

            outputStream.flush();
            // Closing the stream after the flush ends the response.
            outputStream.close();

        } catch (final Exception e) {
            // Any failure, transformer errors included, is logged and answered with a 500 text
            // reply. If XML bytes were already committed, the status set by writeResponse no
            // longer takes effect.
            LOGGER.error("Unable to get outputstream", e);
            writeResponse(response, 500, "Unable to create the XML export");
        }

    }
}
