package me.Pelvivex.NetworkManagerBridge.utils.files;

import org.simpleyaml.configuration.file.YamlFile;

/**
 * One YAML file on disk. Defaults added with addDefault are answered for missing keys and are
 * written into the file on save, so a new file is filled with every default.
 */
public class Config {

    private final YamlFile yamlFile;

    public Config(String path) {
        this.yamlFile = new YamlFile(path);
        // The file and its parent folders are created when missing, otherwise it is read.
        try {
            if (this.yamlFile.exists()) {
                this.yamlFile.load();
            } else {
                this.yamlFile.createNewFile(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.yamlFile.options().copyDefaults(true);
    }

    public void addDefault(String path, Object value) {
        yamlFile.addDefault(path, value);
    }

    public void save() {
        try {
            yamlFile.save();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the file again. The defaults stay in place.
     */
    public void reload() {
        try {
            yamlFile.load();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Object get(String path) {
        return yamlFile.get(path);
    }

    /**
     * A number or boolean is returned as its text, for example "3306".
     */
    public String getString(String path) {
        return yamlFile.getString(path);
    }

    /**
     * A key that is missing and has no default reads as false.
     */
    public boolean getBoolean(String path) {
        return yamlFile.getBoolean(path);
    }

    public void set(String path, Object value) {
        yamlFile.set(path, value);
    }

    public YamlFile getConfiguration() {
        return yamlFile;
    }
}
