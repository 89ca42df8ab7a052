/*
 * JAXB-mapped holder for one list of exported columns, bound directly through its field rather
 * than its getter and setter.
 */
package com.valnelia.jira.app.commons.model.persistence;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ConfigurationPersistence {
    /**
     * Field access means the XML element name comes from this annotation; the setter still accepts
     * any list, including null.
     */
    @XmlElement(name = "exportedColumns", required = true)
    private List<ColumnPersistence> exportedColumns;


    public List<ColumnPersistence> getExportedColumns() {
        return exportedColumns;
    }

    public void setExportedColumns(List<ColumnPersistence> exportedColumns) {
        this.exportedColumns = exportedColumns;
    }
}
