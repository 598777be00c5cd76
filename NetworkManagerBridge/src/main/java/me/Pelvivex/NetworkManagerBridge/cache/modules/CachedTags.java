/*
 * Keeps an in-memory list of tags read from the nm_tags table, refreshed by reload only while the
 * "module_tags" entry of the Values cache is "1". Lookups scan that list, matching names
 * case-insensitively and, where a server is given, accepting tags bound to that server, to an
 * empty server or to "all". createTag and deleteTag run their SQL on an asynchronous scheduler
 * task: createTag then reloads the whole list, while deleteTag resets players' tag IDs through the
 * Player cache and removes the cached entry. setTagDescription changes the cached tag at once and
 * writes to the database afterwards.
 */
package me.Pelvivex.NetworkManagerBridge.cache.modules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.tags.NMTag;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.tags.Tag;

public class CachedTags extends CacheModule {

    private NetworkManagerBridge networkManagerBridge;
    private ArrayList<Tag> tags;

    public CachedTags(NetworkManagerBridge networkManagerBridge) {
        super("Tags");
        this.networkManagerBridge = networkManagerBridge;
        tags = new ArrayList<Tag>();
    }

    @Override
    public void reload() throws SQLException {
        CachedValues cachedValues = ((CachedValues) getNetworkManagerBridge().getCacheManager().getModule("Values"));
        // Any value other than "1" leaves the list exactly as it was, stale entries included.
        if (cachedValues.getObject("module_tags").toString().equalsIgnoreCase("1")) {
            // New rows are appended behind this snapshot, so readers see both old and new entries
            // until the removal below.
            ArrayList<Tag> old = new ArrayList<Tag>(tags);
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT id, name, tag, description, server FROM nm_tags")) {
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        tags.add(new NMTag(rs.getInt("id"), rs.getString("name"), rs.getString("tag"), rs.getString("description"), rs.getString("server")));
                    }
                }
            }
            // Drop the entries that were cached before this reload
            tags.removeAll(old);
        }
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }

    /**
     * Builds a new list on each call; the local name hides the field. Server names match
     * case-sensitively, but "all" matches in any case.
     */
    public ArrayList<Tag> getTags(String servername) {
        ArrayList<Tag> tags = new ArrayList<>();
        for (Tag tag : getTags()) {
            if (tag.getServer().equals(servername) || tag.getServer().equals("") || tag.getServer().equalsIgnoreCase("all")) {
                tags.add(tag);
            }
        }
        return tags;
    }

    /**
     * Returns the first case-insensitive name match whatever its server, or null when none exists.
     */
    public Tag getTag(String name) {
        for (Tag tag : getTags()) {
            if (tag.getName().equalsIgnoreCase(name)) {
                return tag;
            }
        }
        return null;
    }

    public Tag getTag(String name, String servername) {
        for (Tag tag : getTags()) {
            if (tag.getName().equalsIgnoreCase(name) && (tag.getServer().equals(servername) || tag.getServer().equals("") || tag.getServer().equalsIgnoreCase("all"))) {
                return tag;
            }
        }
        return null;
    }

    /**
     * The lock covers only the scheduling; the insert runs later on another thread, with an empty
     * description. The new tag appears in the cache only once the following reload completes, and
     * SQL errors from that reload are printed here too.
     */
    public synchronized void createTag(String name, String tag, String server) {
        getNetworkManagerBridge().getServer().getScheduler().runTaskAsynchronously(getNetworkManagerBridge(), () -> {
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("INSERT INTO nm_tags(name, tag, description, server) VALUES (?, ?, '', ?);")) {
                ps.setString(1, name);
                ps.setString(2, tag);
                ps.setString(3, server);
                ps.execute();
                reload();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        });
    }

    public synchronized void deleteTag(String name) {
        // The Player module is fetched on the calling thread, before the task is scheduled.
        CachedPlayer cachedPlayer = (CachedPlayer) getNetworkManagerBridge().getCacheManager().getModule("Player");
        getNetworkManagerBridge().getServer().getScheduler().runTaskAsynchronously(getNetworkManagerBridge(), () -> {
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("DELETE FROM nm_tags WHERE name=?;")) {
                ps.setString(1, name);
                ps.executeUpdate();
                // The cached tag is looked up after the row is deleted, so its ID can still be
                // used to reset players holding it before the entry is dropped.
                Tag tag = getTag(name);
                cachedPlayer.resetTagIDByTagID(tag.getId());
                tags.remove(tag);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        });
    }

    public synchronized void setTagDescription(String name, String description) {
        // Only tags already in the cache are updated; the cached object changes immediately, the
        // database row later.
        Tag tag = getTag(name);
        if (tag != null) {
            tag.setDescription(description);
            getNetworkManagerBridge().getServer().getScheduler().runTaskAsynchronously(getNetworkManagerBridge(), () -> {
                try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("UPDATE nm_tags SET description=? WHERE name=?")) {
                    ps.setString(1, description);
                    ps.setString(2, name);
                    ps.executeUpdate();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            });
        }
    }

    /**
     * Uses the same case-insensitive, server-agnostic match as getTag(name).
     */
    public Boolean tagExists(String name) {
        for (Tag tag : getTags()) {
            if (tag.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
