// Part of the stand-in for Jira (the plug-in's host, which cannot be had here): only the members the plug-in calls.
package com.atlassian.cache;

import javax.annotation.Nonnull;

public interface CacheLoader<K, V> {
    @Nonnull
    V load(@Nonnull K key);
}
