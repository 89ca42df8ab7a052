// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.jira.scheme;

import java.util.Collection;

public class Scheme {
    private final Long id;
    private final String type;
    private final String name;
    private final Collection<SchemeEntity> entities;

    public Scheme(Long id, String type, String name, Collection<SchemeEntity> entities) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.entities = entities;
    }

    public Long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Collection<SchemeEntity> getEntities() {
        return entities;
    }
}
