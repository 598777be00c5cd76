// Stand-in for DogTags: the plug-in itself; it loads its tags and storage mode from tags.yml in its folder.
package io.chazza.dogtags;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import io.chazza.dogtags.dev.DogTag;
import io.chazza.dogtags.manager.StorageConnection;

import org.bukkit.plugin.java.JavaPlugin;
import org.simpleyaml.configuration.ConfigurationSection;
import org.simpleyaml.configuration.file.YamlFile;

/**
 * tags.yml holds "storage" (FLATFILE, the default, or MYSQL) and "tags.&lt;id&gt;.prefix" and
 * ".description"; each player's chosen tag is in users/&lt;uuid&gt;.yml (see UserManager).
 */
public class DogTags extends JavaPlugin {

    private static final Map<String, DogTag> tags = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final StorageConnection connection = new StorageConnection();
    private static StorageEnum storage = StorageEnum.FLATFILE;
    private static File usersFolder = new File("plugins/DogTags/users");

    @Override
    public void onEnable() {
        usersFolder = new File(getDataFolder(), "users");
        YamlFile file = new YamlFile(new File(getDataFolder(), "tags.yml").getPath());
        if (!file.exists()) {
            return;
        }
        try {
            file.load();
        } catch (IOException ex) {
            getLogger().warning(ex.getMessage());
            return;
        }
        storage = StorageEnum.valueOf(file.getString("storage", "FLATFILE").toUpperCase());
        ConfigurationSection section = file.getConfigurationSection("tags");
        if (section != null) {
            for (String id : section.getKeys(false)) {
                tags.put(id, new DogTag(id, section.getString(id + ".prefix"), section.getString(id + ".description", "")));
            }
        }
    }

    @Override
    public void onDisable() {
        tags.clear();
    }

    /**
     * The loaded tags, in the order of tags.yml.
     */
    public static Collection<DogTag> getTags() {
        synchronized (tags) {
            return new ArrayList<>(tags.values());
        }
    }

    public static StorageEnum getStorage() {
        return storage;
    }

    public static StorageConnection getConnection() {
        return connection;
    }

    public static File getUsersFolder() {
        return usersFolder;
    }
}
