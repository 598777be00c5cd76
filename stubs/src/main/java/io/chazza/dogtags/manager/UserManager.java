// Stand-in for DogTags: one player's file (users/<uuid>.yml in the plug-in's folder, key "tag": the chosen tag's id).
package io.chazza.dogtags.manager;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import io.chazza.dogtags.DogTags;

import org.simpleyaml.configuration.file.FileConfiguration;
import org.simpleyaml.configuration.file.YamlFile;

public class UserManager {

    private final YamlFile config;

    private UserManager(YamlFile config) {
        this.config = config;
    }

    /**
     * The player's file, read now; a player without one gets an empty configuration.
     */
    public static UserManager getConfig(UUID uuid) {
        YamlFile file = new YamlFile(new File(DogTags.getUsersFolder(), uuid + ".yml").getPath());
        if (file.exists()) {
            try {
                file.load();
            } catch (IOException ex) {
                System.err.println("[DogTags] " + ex.getMessage());
            }
        }
        return new UserManager(file);
    }

    public FileConfiguration getConfig() {
        return config;
    }
}
