package me.Pelvivex.NetworkManagerBridge.spigot.cache.modules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.tags.NMTag;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTags;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.tags.Tag;

/**
 * Tag cache keyed by id, filled by a bulk reload and refreshed one row at a time after writes.
 */
public class NMCachedTags extends CacheModule implements CachedTags {

    private final NetworkManagerBridge networkManagerBridge;
    private final HashMap<Integer, Tag> tags;

    public NMCachedTags(NetworkManagerBridge networkManagerBridge) {
        super("Tags");
        this.networkManagerBridge = networkManagerBridge;

        tags = new HashMap<>();
    }

    @Override
    public void reload() throws SQLException {
        CachedValues cachedValues = getNetworkManagerBridge().getCacheManager().getCachedValues();
        if (cachedValues.getObject("module_tags").toString().equalsIgnoreCase("1")) {
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT id, name, tag, description, server FROM nm_tags")) {
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    tags.put(rs.getInt("id"), new NMTag(rs.getInt("id"), rs.getString("name"), rs.getString("tag"), rs.getString("description"), rs.getString("server")));
                }
            }
        }
    }

    /**
     * Adds or refreshes one tag by id. A missing row leaves any cached entry untouched, and SQL
     * errors are printed, not thrown.
     */
    public synchronized void reload(Integer id) {
        try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT id, name, tag, description, server FROM nm_tags WHERE id=?")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    tags.put(rs.getInt("id"), new NMTag(rs.getInt("id"), rs.getString("name"), rs.getString("tag"), rs.getString("description"), rs.getString("server")));
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public synchronized void reload(String tag) {
        try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT id, name, tag, description, server FROM nm_tags WHERE tag=?")) {
            ps.setString(1, tag);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    tags.put(rs.getInt("id"), new NMTag(rs.getInt("id"), rs.getString("name"), rs.getString("tag"), rs.getString("description"), rs.getString("server")));
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public HashMap<Integer, Tag> getTags() {
        return tags;
    }

    @Override
    public List<Tag> getTags(String servername) {
        List<Tag> tags = new ArrayList<>();

        for (Tag tag : getTags().values()) {
            // A tag applies when its server equals servername exactly (case-sensitive), is empty,
            // or is "all" in any case.
            if (tag.getServer().equals(servername) || tag.getServer().equals("") || tag.getServer().equalsIgnoreCase("all"))
                tags.add(tag);
        }

        return tags;
    }

    @Override
    public Tag getTag(Integer id) {
        if (getTags().containsKey(id))
            return getTags().get(id);
        return null;
    }

    @Override
    public Tag getTag(String name) {
        // The first name match ignoring case wins; HashMap iteration order decides among
        // duplicates.
        for (Tag tag : getTags().values()) {
            if (tag.getName().equalsIgnoreCase(name))
                return tag;
        }
        return null;
    }

    @Override
    public Tag getTag(String name, String servername) {
        for (Tag tag : getTags().values()) {
            if (tag.getName().equalsIgnoreCase(name)) {
                if (tag.getServer().equals(servername) || tag.getServer().equals("") || tag.getServer().equalsIgnoreCase("all")) {
                    return tag;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized void createTag(String name, String tag, String server) {
        // The insert and the reload run off the calling thread, so the new tag is not cached when
        // this returns. Its id comes from the database and is picked up by reload(tag).
        getNetworkManagerBridge().runTaskAsynchronously(() -> {
            // This overload stores an empty description.
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("INSERT INTO nm_tags(name, tag, description, server) VALUES (?, ?, '', ?);")) {
                ps.setString(1, name);
                ps.setString(2, tag);
                ps.setString(3, server);
                ps.execute();
                reload(tag);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        });
    }

    @Override
    public synchronized void createTag(String name, String tag, String description,String server) {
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
    public synchronized void deleteTag(Integer id) {
        CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();

        // Player tag resets and the cache removal happen only after the DELETE completes without
        // an SQLException.
        getNetworkManagerBridge().runTaskAsynchronously(() -> {
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("DELETE FROM nm_tags WHERE id=?;")) {
                ps.setInt(1, id);
                ps.executeUpdate();
                cachedPlayer.resetTagsIDByTagID(id);
                tags.remove(id);
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        });
    }

    @Override
    public synchronized void deleteTag(String name) {
        CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();

        getNetworkManagerBridge().runTaskAsynchronously(() -> {
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("DELETE FROM nm_tags WHERE name=?;")) {
                ps.setString(1, name);
                ps.executeUpdate();
                // The cache still holds the tag at this point, so its id can be read after the row
                // is deleted.
                Tag tag = getTag(name);
                cachedPlayer.resetTagsIDByTagID(tag.getId());
                tags.remove(tag.getId());
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        });
    }

    @Override
    public synchronized void setTagDescription(String name, String description) {
        // The cache is changed at once on the calling thread, while the database update runs
        // later. Unknown names do nothing.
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
        // Reflects only the cache, not the database.
        return getTags().containsKey(id);
    }

    @Override
    public Boolean tagExists(String name) {
        // Ignores case, matching getTag(String).
        for (Tag tag : getTags().values()) {
            if (tag.getName().equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

}
