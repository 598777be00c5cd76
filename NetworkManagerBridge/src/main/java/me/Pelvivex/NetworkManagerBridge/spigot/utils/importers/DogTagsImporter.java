/*
 * Copies tags and players' selected tags from the DogTags plugin into the bridge's tag cache.
 * runCheck must run first, because it stores the plugin instance only when the plugin is enabled,
 * and runImport returns false without it. runImport creates every DogTags tag whose id is not
 * already cached, with "all" as the last argument, and waits for each one to appear. It then reads
 * each cached player's tag from DogTags storage through getPlayerTag and sets the matching cached
 * tag's id. Any exception is logged, and the method returns false.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.utils.importers;

import io.chazza.dogtags.DogTags;
import io.chazza.dogtags.StorageEnum;
import io.chazza.dogtags.dev.DogTag;
import io.chazza.dogtags.manager.UserManager;

import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTags;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.tags.Tag;

public class DogTagsImporter implements Importer {
    private final NetworkManagerBridge networkManagerBridge;
    private DogTags dogTags;

    DogTagsImporter(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    @Override
    public String getName() {
        return "DogTags";
    }

    @Override
    public Boolean runImport() {
        Boolean success = true;
        CachedTags cachedTags = getNetworkManagerBridge().getCacheManager().getCachedTags();
        // This stays null until runCheck finds the plugin enabled.
        if (!(this.dogTags != null)) {
            getNetworkManagerBridge().getLogger().info("Importer: DogTags is not installed!");
            return false;
        }
        try {
            for (DogTag dogTag : DogTags.getTags()) {
                // Tags are matched by DogTags id, so existing cache entries are skipped and kept.
                if (cachedTags.tagExists(dogTag.getId())) {
                    getNetworkManagerBridge().getLogger().info("Importer: Skipped DogTags tag with name: " + dogTag.getId() + " because it already exists!");
                    continue;
                }
                // After this call, the wait below polls every 50 ms up to 100 times, so it pauses
                // at most about 5 seconds per tag and then continues even if the tag never
                // appears.
                cachedTags.createTag(dogTag.getId(), dogTag.getPrefix(), dogTag.getDescription(), "all");
                // createTag inserts and caches the tag in the background; the players below need it cached
                for (int i = 0; i < 100 && !cachedTags.tagExists(dogTag.getId()); i++) Thread.sleep(50);
            }
            // Players with no stored DogTags tag keep their current tag id.
            getNetworkManagerBridge().getCacheManager().getCachedPlayer().getPlayers().forEach((uuid, player) -> {
                if (getPlayerTag(uuid) != null) {
                    Tag tag = cachedTags.getTag(getPlayerTag(uuid));
                    player.setTagid(tag.getId());
                }
            });
        } catch (Exception ex) {
            getNetworkManagerBridge().getLogger().info("Importer: Caucht an exception. " + ex.getMessage());
            success = false;
        }
        return success;
    }

    @Override
    public void runCheck() {
        if (getNetworkManagerBridge().getServer().getPluginManager().isPluginEnabled(getName())) {
            this.dogTags = (DogTags) getNetworkManagerBridge().getServer().getPluginManager().getPlugin(getName());
        }
    }


    /**
     * The lookup depends on DogTags' storage mode: under FLATFILE it reads the "tag" key from the
     * player's config, and otherwise it asks the DogTags connection. runImport calls it twice per
     * player, once for the null check and once for the lookup.
     */
    private String getPlayerTag(UUID uuid) {
        if (DogTags.getStorage() == StorageEnum.FLATFILE) {
            return UserManager.getConfig(uuid).getConfig().getString("tag");
        } else {
            return DogTags.getConnection().getTag(uuid);
        }
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return this.networkManagerBridge;
    }
}
