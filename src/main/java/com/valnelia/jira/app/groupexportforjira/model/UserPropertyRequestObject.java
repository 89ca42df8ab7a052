/*
 * Carries a request naming a user, a property key and an optional value, bound by JAXB field
 * access. username and userPropertyKey are marked required, which shapes the generated schema.
 * userPropertyValue stays null when the request omits it.
 */
package com.valnelia.jira.app.groupexportforjira.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class UserPropertyRequestObject {
	@XmlElement(required = true) private String username;
	@XmlElement(required = true) private String userPropertyKey;
	@XmlElement private String userPropertyValue;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserPropertyKey() {
		return userPropertyKey;
	}

	public void setUserPropertyKey(String userPropertyKey) {
		this.userPropertyKey = userPropertyKey;
	}

	public String getUserPropertyValue() {
		return userPropertyValue;
	}

	public void setUserPropertyValue(String userPropertyValue) {
		this.userPropertyValue = userPropertyValue;
	}
}
