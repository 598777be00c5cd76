// Stand-in for Simple-YAML: a YAML configuration bound to a file.
package org.simpleyaml.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.yaml.snakeyaml.error.YAMLException;

public class YamlFile extends YamlConfiguration {

    private final File file;

    public YamlFile(String path) {
        this.file = new File(path);
    }

    public boolean exists() {
        return file.exists();
    }

    /**
     * Creates the file, empty, with its folders; an existing file is emptied only with overwrite.
     */
    public void createNewFile(boolean overwrite) throws IOException {
        if (overwrite || !file.exists()) {
            makeParent();
            Files.write(file.toPath(), new byte[0]);
        }
    }

    public void load() throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            load(reader);
        } catch (YAMLException ex) {
            throw new IOException("Cannot load " + file + ": " + ex.getMessage(), ex);
        }
    }

    public void save() throws IOException {
        makeParent();
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }

    private void makeParent() {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }
}
