/*
 * Holds a search string with an offset and page size, which JAXB binds by field access to elements
 * named after the fields; the accessors only read and replace them.
 */
package com.valnelia.jira.app.groupexportforjira.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Jira group search criteria (JSON body of the group search REST call)
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class JiraGroupSearchObject {
	@XmlElement private String searchString;
	/**
	 * Primitive ints, so an offSet or pageSize missing from the body reads as 0 rather than null.
	 */
	@XmlElement private int offSet;
	@XmlElement private int pageSize;

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public int getOffSet() {
		return offSet;
	}

	public void setOffSet(int offSet) {
		this.offSet = offSet;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
