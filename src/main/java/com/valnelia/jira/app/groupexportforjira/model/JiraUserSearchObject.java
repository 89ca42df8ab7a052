package com.valnelia.jira.app.groupexportforjira.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Jira user search criteria of the group export app; same members as the user export one.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class JiraUserSearchObject extends com.valnelia.jira.app.userexport.model.JiraUserSearchObject {
}
