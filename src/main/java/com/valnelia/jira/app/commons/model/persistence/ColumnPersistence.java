/*
 * Carries a column name and an enabled flag, which JAXB binds by field access to elements of the
 * same names and marks as required. Objects come either from JAXB, which needs the no-argument
 * constructor and writes the fields directly, or from code through Builder, whose chained calls
 * collect values that build() copies into a new instance.
 */
package com.valnelia.jira.app.commons.model.persistence;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One exported column of the user export configuration: its property name and whether it is exported.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ColumnPersistence {

    @XmlElement(name = "name", required = true)
    private String name;

    @XmlElement(name = "enabled", required = true)
    private boolean enabled;

    public ColumnPersistence() {
    }

    private ColumnPersistence(Builder builder) {
        this.name = builder.name;
        this.enabled = builder.enabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static class Builder {
        private String name;
        private boolean enabled;

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder isEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Values never set stay null and false, and each call returns a fresh object, so one
         * builder can make several.
         */
        public ColumnPersistence build() {
            return new ColumnPersistence(this);
        }
    }
}
