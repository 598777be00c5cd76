// Stand-in for Simple-YAML: a configuration in YAML, read and written by SnakeYAML.
package org.simpleyaml.configuration.file;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    /**
     * The configuration in the text; empty when the text is no YAML mapping.
     */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            configuration.load(reader);
        } catch (YAMLException ex) {
            System.err.println("Cannot load configuration: " + ex.getMessage());
        }
        return configuration;
    }

    protected void load(Reader reader) {
        Object loaded = new Yaml().load(reader);
        values = loaded instanceof Map ? copy((Map<?, ?>) loaded) : new LinkedHashMap<>();
    }

    @Override
    protected String dump(Map<String, Object> values) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return values.isEmpty() ? "" : new Yaml(options).dump(values);
    }
}
