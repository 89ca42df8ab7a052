/*
 * Contract for building a DOM Document from a user export result.
 */
package com.valnelia.jira.app.groupexportforjira.api;

import org.w3c.dom.Document;

public interface UserExportXmlService {

    Document createDocument(UserExportListResult userExportListResult);
}
