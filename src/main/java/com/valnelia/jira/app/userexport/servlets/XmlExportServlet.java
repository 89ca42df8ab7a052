/*
 * Serves an XML export of users to Jira administrators on POST. After the shared admin check it
 * collects all matching users, lets XmlService build a DOM document, and serialises it to the
 * response stream with a default JAXP transformer. userexport_download decides whether an
 * attachment header with a random UUID file name is added.
 */
package com.valnelia.jira.app.userexport.servlets;

import com.atlassian.extras.common.log.Logger;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.valnelia.jira.app.userexport.api.JiraUserService;
import com.valnelia.jira.app.userexport.api.UserExportListResult;
import com.valnelia.jira.app.userexport.api.XmlService;
import com.valnelia.jira.app.userexport.model.JiraUserSearchObject;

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

public class XmlExportServlet extends AbstractExportServlet {
    private static final Logger.Log LOGGER = Logger.getInstance(XmlExportServlet.class);

    private final XmlService xmlService;

    @Inject
    public XmlExportServlet(UserManager userManager, LoginUriProvider loginUriProvider, JiraUserService jiraUserService, XmlService xmlService,
            JiraAuthenticationContext jiraAuthenticationContext) {
        super(userManager, loginUriProvider, jiraUserService, jiraAuthenticationContext);
        this.xmlService = xmlService;
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) {

        // This flag is read before the admin check; only "true", in any letter case, turns on the
        // attachment header.
        final boolean download = Boolean.parseBoolean(request.getParameter("userexport_download"));

        final boolean isAuthenticated = checkAuthentication();

        if (!isAuthenticated) {
            writeResponse(response, HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return;
        }

        final UUID uuid = UUID.randomUUID();

        response.setContentType("text/xml");
        if (download) {
            response.setHeader("Content-Disposition",
                    "attachment; filename=\"jirauserexport-xml-" + uuid.toString() + ".xml\"");
        }

        OutputStream outputStream = null;
        try {
            // Only the output stream is used; requesting the writer as well would make getOutputStream fail
            outputStream = response.getOutputStream();

            // This call also adds the token cookie to the response.
            JiraUserSearchObject jiraUserSearchObject = createJiraUserSearchObject(request, response);
            UserExportListResult userExportListResult = getAllUsers(jiraUserSearchObject);

            Document document = xmlService.createDocument(userExportListResult);

            // A null document is logged and answered with status 500 and an empty body.
            if (document == null) {
                LOGGER.error("XML Document is null. Returning an error response");
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            }

            // newTransformer with no stylesheet gives an identity transform, which copies the DOM
            // unchanged to the stream using the transformer's default output settings.
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();

            DOMSource domSource = new DOMSource(document);
            StreamResult streamResult = new StreamResult(outputStream);

            transformer.transform(domSource, streamResult);

            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            LOGGER.error("Unable to get outputstream", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
