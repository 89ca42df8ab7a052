/*
 * Pairs a Long id with a name in a JAXB bean bound by field access, each to an element named after
 * its field; the boxed id stays null until set.
 */
package com.valnelia.jira.app.groupexportforjira.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Jira scheme (permission, notification or issue security scheme) associated with a group
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class JiraGroupScheme {
	@XmlElement private Long id;
	@XmlElement private String name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
