// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.application.api;

import java.util.regex.Pattern;

public final class ApplicationKey {
    private static final Pattern VALID = Pattern.compile("[a-z][a-z0-9]*(?:[._-][a-z0-9]+)*");
    private final String value;

    private ApplicationKey(String value) {
        this.value = value;
    }

    public static boolean isValid(String value) {
        return value != null && VALID.matcher(value).matches();
    }

    public static ApplicationKey valueOf(String value) {
        if (!isValid(value)) {
            throw new IllegalArgumentException("Invalid application key: " + value);
        }
        return new ApplicationKey(value);
    }

    public String value() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApplicationKey && ((ApplicationKey) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
