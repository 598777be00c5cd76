// Stand-in for Simple-YAML: a configuration read from and written to text, with defaults.
package org.simpleyaml.configuration.file;

import java.util.LinkedHashMap;
import java.util.Map;

import org.simpleyaml.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {

    private final FileConfigurationOptions options = new FileConfigurationOptions();
    private final Map<String, Object> defaultValues;

    protected FileConfiguration() {
        this(new LinkedHashMap<>());
    }

    private FileConfiguration(Map<String, Object> defaultValues) {
        super(new LinkedHashMap<>(), new ConfigurationSection(defaultValues, null));
        this.defaultValues = defaultValues;
    }

    /**
     * The value read at that path while the configuration itself has none there.
     */
    public void addDefault(String path, Object value) {
        defaults.set(path, value);
    }

    public FileConfigurationOptions options() {
        return options;
    }

    /**
     * The text to save; with copyDefaults on, the defaults missing from the values are first set.
     */
    public String saveToString() {
        if (options.copyDefaults()) {
            copyMissing(defaultValues, values);
        }
        return dump(values);
    }

    protected abstract String dump(Map<String, Object> values);

    @SuppressWarnings("unchecked")
    private static void copyMissing(Map<String, Object> from, Map<String, Object> to) {
        for (Map.Entry<String, Object> entry : from.entrySet()) {
            Object present = to.get(entry.getKey());
            if (entry.getValue() instanceof Map) {
                if (present == null) {
                    to.put(entry.getKey(), copy((Map<?, ?>) entry.getValue()));
                } else if (present instanceof Map) {
                    copyMissing((Map<String, Object>) entry.getValue(), (Map<String, Object>) present);
                }
            } else if (present == null) {
                to.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
