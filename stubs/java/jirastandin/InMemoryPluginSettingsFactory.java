// Part of the stand-in for Jira: SAL plug-in settings, kept in memory.
package jirastandin;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class InMemoryPluginSettingsFactory implements PluginSettingsFactory {
    private final PluginSettings global = new MapSettings();
    private final Map<String, PluginSettings> byKey = new ConcurrentHashMap<>();

    @Override
    public PluginSettings createGlobalSettings() {
        return global;
    }

    /** The settings for the key, the same on every call. */
    @Override
    public PluginSettings createSettingsForKey(String key) {
        return byKey.computeIfAbsent(key == null ? "" : key, k -> new MapSettings());
    }

    /** Settings over a map; values are kept as given, and putting null removes the setting. */
    private static final class MapSettings implements PluginSettings {
        private final Map<String, Object> values = new HashMap<>();

        @Override
        public synchronized Object get(String key) {
            return values.get(key);
        }

        @Override
        public synchronized Object put(String key, Object value) {
            return value == null ? values.remove(key) : values.put(key, value);
        }
    }
}
