/*
 * Carries one group search result as a serializable bean: the matching group objects, the total
 * match count, a formatted export timestamp and an optional error text. The REST search resource
 * fills it for its JSON reply, and the JSON export servlet fills it before handing it to Gson.
 */
package com.valnelia.jira.app.groupexportforjira.rest;

import com.valnelia.jira.app.groupexportforjira.model.JiraGroupObject;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.time.FastDateFormat;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class JiraGroupRestResponse {
    /**
     * Shared formatter for the export timestamp, day-month-year followed by 24-hour time.
     * FastDateFormat is thread-safe, so one static instance can serve concurrent requests.
     */
    public static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("dd-MM-yyyy HH:mm:ss");

    /**
     * JAXB publishes these fields under the names "groups" and "exportDate". Gson ignores these
     * annotations and uses the Java field names instead.
     */
    @XmlElement(name =
            "groups")
    private List<JiraGroupObject> jiraGroupObjects;
    @XmlElement
    private int totalSize;
    @XmlElement(name = "exportDate")
    private String listDate;
    @XmlElement(name = "errorMessage")
    private String errorMessage;

    public List<JiraGroupObject> getJiraGroupObjects() {
        return jiraGroupObjects;
    }

    public void setJiraGroupObjects(List<JiraGroupObject> jiraGroupObjects) {
        this.jiraGroupObjects = jiraGroupObjects;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public String getListDate() {
        return listDate;
    }

    public void setListDate(String listDate) {
        this.listDate = listDate;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
