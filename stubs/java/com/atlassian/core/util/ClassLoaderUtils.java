// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.core.util;

import java.io.InputStream;

public final class ClassLoaderUtils {
    private ClassLoaderUtils() {
    }

    /** Looks the resource up through the thread's class loader, then the caller's, then this one's. */
    public static InputStream getResourceAsStream(String resourceName, Class<?> callingClass) {
        String name = resourceName.startsWith("/") ? resourceName.substring(1) : resourceName;
        ClassLoader[] loaders = {Thread.currentThread().getContextClassLoader(),
                callingClass == null ? null : callingClass.getClassLoader(), ClassLoaderUtils.class.getClassLoader()};
        for (ClassLoader loader : loaders) {
            InputStream stream = loader == null ? null : loader.getResourceAsStream(name);
            if (stream != null) {
                return stream;
            }
        }
        return null;
    }
}
