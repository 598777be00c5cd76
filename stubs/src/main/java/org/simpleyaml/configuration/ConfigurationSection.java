// Stand-in for Simple-YAML: a section of a configuration, values reached by dotted paths into nested maps.
package org.simpleyaml.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Values live in nested maps; "a.b.c" is key "c" of map "b" of map "a". A value missing here is
 * looked up in the defaults section of the same path, when there is one.
 */
public class ConfigurationSection {

    protected Map<String, Object> values;
    protected ConfigurationSection defaults;

    public ConfigurationSection(Map<String, Object> values, ConfigurationSection defaults) {
        this.values = values;
        this.defaults = defaults;
    }

    public Object get(String path) {
        Object value = getOwn(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map ? def : value.toString();
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : false;
    }

    /**
     * Sets the value, making the maps on its path; null removes it. A map is stored as a section.
     */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> map = values;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = map.get(keys[i]);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                map.put(keys[i], child);
            }
            map = (Map<String, Object>) child;
        }
        if (value == null) {
            map.remove(keys[keys.length - 1]);
        } else {
            map.put(keys[keys.length - 1], value instanceof Map ? copy((Map<?, ?>) value) : value);
        }
    }

    /**
     * The section at that path, or null when the value there is no section.
     */
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = getOwn(path);
        ConfigurationSection defaultSection = defaults == null ? null : defaults.getConfigurationSection(path);
        if (value instanceof Map) {
            return new ConfigurationSection((Map<String, Object>) value, defaultSection);
        }
        return value == null ? defaultSection : null;
    }

    /**
     * The keys of this section and of its defaults; deep gives the dotted paths of all nested keys.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(values, "", deep, keys);
        if (defaults != null) {
            keys.addAll(defaults.getKeys(deep));
        }
        return keys;
    }

    private static void collectKeys(Map<?, ?> map, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            keys.add(prefix + entry.getKey());
            if (deep && entry.getValue() instanceof Map) {
                collectKeys((Map<?, ?>) entry.getValue(), prefix + entry.getKey() + ".", true, keys);
            }
        }
    }

    private Object getOwn(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    /**
     * A copy with string keys, nested maps copied the same way.
     */
    protected static Map<String, Object> copy(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            result.put(String.valueOf(entry.getKey()), value instanceof Map ? copy((Map<?, ?>) value) : value);
        }
        return result;
    }
}
