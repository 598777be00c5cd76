/*
 * Copies tags and players' selected tags from the DeluxeTags plugin into the bridge's tag cache.
 * runCheck must run first, because it stores the plugin instance only when the plugin is enabled,
 * and runImport returns false without it. runImport creates every loaded tag that is not already
 * cached, waits for each one to appear, then gives each cached player the cached tag that matches
 * their DeluxeTags identifier. Any exception is logged, and the method returns false.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.utils.importers;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTags;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.tags.Tag;
import me.clip.deluxetags.DeluxeTag;
import me.clip.deluxetags.DeluxeTags;

public class DeluxeTagsImporter implements Importer {
    private final NetworkManagerBridge networkManagerBridge;
    private DeluxeTags deluxeTags;

    /**
     * Package-private, so ImporterManager.init creates the instances.
     */
    DeluxeTagsImporter(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    @Override
    public String getName() {
        return "DeluxeTags";
    }

    @Override
    public Boolean runImport() {
        Boolean success = true;
        CachedTags cachedTags = getNetworkManagerBridge().getCacheManager().getCachedTags();
        // This stays null until runCheck finds the plugin enabled.
        if (!(this.deluxeTags != null)) {
            getNetworkManagerBridge().getLogger().info("Importer: DeluxeTags is not installed!");
            return false;
        }

        try {
            for (DeluxeTag deluxeTag : DeluxeTag.getLoadedTags()) {
                // Tags are matched by identifier, so tags that already exist are skipped and never
                // overwritten.
                if (cachedTags.tagExists(deluxeTag.getIdentifier())) {
                    getNetworkManagerBridge().getLogger().info("Importer: Skipped DeluxeTag tag with name: " + deluxeTag.getIdentifier() + " because it already exists!");
                    continue;
                }
                // After this call, the wait below polls every 50 ms up to 100 times, so it pauses
                // at most about 5 seconds per tag and then continues even if the tag is still not
                // cached.
                cachedTags.createTag(deluxeTag.getIdentifier(), deluxeTag.getDisplayTag(), deluxeTag.getDescription(), "all");
                // createTag inserts and caches the tag in the background; the players below need it cached
                for (int i = 0; i < 100 && !cachedTags.tagExists(deluxeTag.getIdentifier()); i++) Thread.sleep(50);
            }
            // Players with no DeluxeTags identifier keep their current tag id.
            getNetworkManagerBridge().getCacheManager().getCachedPlayer().getPlayers().forEach((uuid, player) -> {
                if (DeluxeTag.getPlayerTagIdentifier(uuid.toString()) != null) {
                    Tag tag = cachedTags.getTag(DeluxeTag.getPlayerTagIdentifier(uuid.toString()));
                    player.setTagid(tag.getId());
                }
            });
        } catch (Exception ex) {
            // A failure here can leave some tags already created, because earlier iterations are
            // not undone.
            getNetworkManagerBridge().getLogger().info("Importer: Caucht an exception. " + ex.getMessage());
            success = false;
        }
        return success;
    }

    @Override
    public void runCheck() {
        if (getNetworkManagerBridge().getServer().getPluginManager().isPluginEnabled(getName())) {
            this.deluxeTags = (DeluxeTags) getNetworkManagerBridge().getServer().getPluginManager().getPlugin(getName());
        }
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return this.networkManagerBridge;
    }
}
