// Stand-in for DeluxeTags: the plug-in itself; it loads its tags and the players' chosen tags from tags.yml in its folder.
package me.clip.deluxetags;

import java.io.File;
import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;
import org.simpleyaml.configuration.ConfigurationSection;
import org.simpleyaml.configuration.file.YamlFile;

/**
 * tags.yml holds "tags.&lt;identifier&gt;.tag" and ".description", and "players.&lt;uuid&gt;: &lt;identifier&gt;".
 */
public class DeluxeTags extends JavaPlugin {

    @Override
    public void onEnable() {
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
        ConfigurationSection tags = file.getConfigurationSection("tags");
        if (tags != null) {
            for (String identifier : tags.getKeys(false)) {
                new DeluxeTag(identifier, tags.getString(identifier + ".tag"), tags.getString(identifier + ".description", "")).load();
            }
        }
        ConfigurationSection players = file.getConfigurationSection("players");
        if (players != null) {
            for (String uuid : players.getKeys(false)) {
                DeluxeTag.setPlayerTag(uuid, players.getString(uuid));
            }
        }
    }

    @Override
    public void onDisable() {
        DeluxeTag.unloadAll();
    }
}
