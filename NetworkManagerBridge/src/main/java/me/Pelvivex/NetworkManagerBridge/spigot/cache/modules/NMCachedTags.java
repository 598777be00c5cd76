/*
 * Keeps an in-memory map of tags from the nm_tags table, keyed by id, so that lookups never touch
 * the database. The full reload fills the map and prunes it, and the single-row reloads refresh
 * one entry. Create, delete and description changes write to the database on an async task from
 * the bridge and then update the map. The map is shared between the caller's thread and those
 * tasks, which is why it is a ConcurrentHashMap. Creation reads the new row back by its tag value
 * to learn the id that the database assigned.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.cache.modules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.tags.NMTag;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTags;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.tags.Tag;

public class NMCachedTags extends CacheModule implements CachedTags {
    private final NetworkManagerBridge networkManagerBridge;
    private ConcurrentHashMap<Integer, Tag> tags;

    public NMCachedTags(NetworkManagerBridge networkManagerBridge) {
        super("Tags");

        this.networkManagerBridge = networkManagerBridge;
        tags = new ConcurrentHashMap<>();
    }

    @Override
    public void reload() throws SQLException {
        CachedValues cachedValues = getNetworkManagerBridge().getCacheManager().getCachedValues();

        // When module_tags is not "1", the map is left exactly as it was, not cleared.
        if (cachedValues.getBoolean("module_tags")) {
            // A snapshot of the ids cached before the query. Each id returned by the table is
            // struck from it, so what is left are ids whose rows are gone. For example, with 1, 2
            // and 3 cached and the table returning 1 and 3, the snapshot ends as {2}. Entries are
            // replaced in place rather than by clearing first, so readers never see an empty map
            // in the middle of a reload.
            ConcurrentHashMap<Integer, Tag> oldTags = new ConcurrentHashMap<>(tags);

            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT id, name, tag, description, server FROM nm_tags")) {
                ResultSet rs = ps.executeQuery();

                while (rs.next()) {
                    tags.put(rs.getInt("id"), new NMTag(
                            rs.getInt("id"),
                            rs.getString("name"),
                            rs.getString("tag"),
                            rs.getString("description"),
                            rs.getString("server")
                    ));
                    oldTags.remove(rs.getInt("id"));
                }
            }

            // Removes the old ids no row holds any more
            for (Iterator<Integer> iterator = oldTags.keySet().iterator(); iterator.hasNext();) {
                Integer oldId = iterator.next();

                tags.remove(oldId);
            }
        }
    }

    /**
     * Refreshes one entry by id. If no row matches, the cache is left unchanged. SQL errors are
     * printed and swallowed, so callers get no failure signal.
     */
    public void reload(Integer id) {
        try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT id, name, tag, description, server FROM nm_tags WHERE id=?")) {
            ps.setInt(1, id);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    tags.put(rs.getInt("id"), new NMTag(
                            rs.getInt("id"),
                            rs.getString("name"),
                            rs.getString("tag"),
                            rs.getString("description"),
                            rs.getString("server")
                    ));
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void reload(String tag) {
        // Looks a row up by its tag column and caches only the first row returned, keyed by that
        // row's id. As with the id variant, no match leaves the cache unchanged.
        try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT id, name, tag, description, server FROM nm_tags WHERE tag=?")) {
            ps.setString(1, tag);

            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    tags.put(rs.getInt("id"), new NMTag(
                            rs.getInt("id"),
                            rs.getString("name"),
                            rs.getString("tag"),
                            rs.getString("description"),
                            rs.getString("server")
                    ));
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public ConcurrentHashMap<Integer, Tag> getTags() {
        return tags;
    }

    @Override
    public List<Tag> getTags(String servername) {
        // Server matching is exact and case-sensitive. An empty server or "all", in any case,
        // makes a tag apply everywhere. For server "Lobby", tags with server "Lobby", "" or "ALL"
        // are included, but "lobby" is not.
        List<Tag> tags = new ArrayList<>();

        for (Tag tag : getTags().values()) {
            if (tag.getServer().equals(servername) || tag.getServer().equals("") || tag.getServer().equalsIgnoreCase("all")) {
                tags.add(tag);
            }
        }

        return tags;
    }

    @Override
    public Tag getTag(Integer id) {
        // Returns null for an id that is not cached.
        if (getTags().containsKey(id)) {
            return getTags().get(id);
        }

        return null;
    }

    @Override
    public Tag getTag(String name) {
        // Returns the first tag whose name matches, ignoring case. The iteration order of the map
        // is not defined, so if two tags share a name, either may be returned.
        for (Tag tag : getTags().values()) {
            if (tag.getName().equalsIgnoreCase(name)) {
                return tag;
            }
        }

        return null;
    }

    @Override
    public Tag getTag(String name, String servername) {
        for (Tag tag : getTags().values()) {
            // Uses the same server rule as getTags(servername): an exact name, an empty string, or
            // "all".
            if (tag.getName().equalsIgnoreCase(name) && (tag.getServer().equals(servername) || tag.getServer().equals("") || tag.getServer().equalsIgnoreCase("all"))) {
                return tag;
            }
        }

        return null;
    }

    @Override
    public void createTag(String name, String tag, String server) {
        getNetworkManagerBridge().runTaskAsynchronously(() -> {
            // This variant stores an empty string as the description.
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("INSERT INTO nm_tags(name, tag, description, server) VALUES (?, ?, '', ?);")) {
                ps.setString(1, name);
                ps.setString(2, tag);
                ps.setString(3, server);

                ps.execute();

                // The cache gains the tag only after the insert finishes on the async task, so it
                // is not yet visible when createTag returns.
                reload(tag);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        });
    }

    @Override
    public void createTag(String name, String tag, String description, String server) {
        getNetworkManagerBridge().runTaskAsynchronously(() -> {
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("INSERT INTO nm_tags(name, tag, description, server) VALUES (?, ?, ?, ?);")) {
                ps.setString(1, name);
                ps.setString(2, tag);
                ps.setString(3, description);
                ps.setString(4, server);

                ps.execute();

                reload(tag);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        });
    }

    @Override
    public void deleteTag(Integer id) {
        // The player cache is fetched on the calling thread, before the task is scheduled.
        CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();

        getNetworkManagerBridge().runTaskAsynchronously(() -> {
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("DELETE FROM nm_tags WHERE id=?;")) {
                ps.setInt(1, id);

                ps.executeUpdate();

                // The steps run in order: database delete, then player tag references reset, then
                // cache removal. If the delete throws, neither the players nor the cache change.
                cachedPlayer.resetTagsIDByTagID(id);

                tags.remove(id);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        });
    }

    @Override
    public void deleteTag(String name) {
        CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();

        getNetworkManagerBridge().runTaskAsynchronously(() -> {
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("DELETE FROM nm_tags WHERE name=?;")) {
                ps.setString(1, name);

                ps.executeUpdate();

                // Found in the cache, which still holds the entry here because it is removed only
                // two steps later.
                Tag tag = getTag(name);

                cachedPlayer.resetTagsIDByTagID(tag.getId());

                tags.remove(tag.getId());
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        });
    }

    @Override
    public void setTagDescription(String name, String description) {
        // The cached tag is changed at once on the caller's thread, and the database write follows
        // asynchronously. An unknown name does nothing at all, not even a database write.
        Tag tag = getTag(name);

        if (tag != null) {
            tag.setDescription(description);

            getNetworkManagerBridge().runTaskAsynchronously(() -> {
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

    @Override
    public Boolean tagExists(Integer id) {
        // Both tagExists variants answer from the cache only. The name variant ignores case.
        return getTags().containsKey(id);
    }

    @Override
    public Boolean tagExists(String name) {
        for (Tag tag : getTags().values()) {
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
