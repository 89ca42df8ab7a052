/*
 * Wraps a single name string that JAXB reads and writes directly as the field, since access is by
 * field; the getter and setter only pass it through.
 */
package com.valnelia.jira.app.groupexportforjira.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Jira application role of a group
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class JiraGroupApplicationRoleObject {
	@XmlElement private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
