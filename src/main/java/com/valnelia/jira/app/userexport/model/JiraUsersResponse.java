/*
 * Wraps one page of exported users together with paging counts, an export timestamp string and an
 * optional error text, all written by JAXB through field access. Callers set every value; nothing
 * here derives totalSize, pageSize or offSet from the list, so whoever fills the object must keep
 * them in step with jiraUserObjects.
 */
package com.valnelia.jira.app.userexport.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.time.FastDateFormat;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class JiraUsersResponse
{
    /**
     * Shared formatter for building listDate, with the pattern day-month-year followed by 24-hour
     * time; FastDateFormat instances are thread-safe, so one static copy serves concurrent
     * requests.
     */
    public static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("dd-MM-yyyy HH:mm:ss");

    @XmlElement(name = "users")
    private List<JiraUserObject> jiraUserObjects;

    @XmlElement
    private int totalSize;

    @XmlElement
    private int pageSize;

    @XmlElement
    private int offSet;

    /**
     * Written under the element exportDate, while the accessors keep the name listDate.
     */
    @XmlElement(name = "exportDate")
    private String listDate;

    @XmlElement(name = "errorMessage")
    private String errorMessage;

    public List<JiraUserObject> getJiraUserObjects() {
        return jiraUserObjects;
    }

    public void setJiraUserObjects(List<JiraUserObject> jiraUserObjects) {
        this.jiraUserObjects = jiraUserObjects;
    }

    public int getTotalSize()
    {
        return totalSize;
    }

    public void setTotalSize(int totalSize)
    {
        this.totalSize = totalSize;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public int getOffSet()
    {
        return offSet;
    }

    public void setOffSet(int offSet)
    {
        this.offSet = offSet;
    }

    public String getListDate()
    {
        return listDate;
    }

    public void setListDate(String listDate)
    {
        this.listDate = listDate;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

}
