package com.valnelia.jira.app.userexport.api;

import org.w3c.dom.Document;

/**
 * Service to create XML documents representing instances of
 * UserExportListResult objects.
 */
public interface XmlService
{
    Document createDocument(UserExportListResult result);
}
