/*
 * Declares the tag cache keyed by integer id. Tags are found by id, by name, or by name and
 * server, and listed per server. They can be created with or without a description, deleted by id
 * or name, and checked for existence; reload takes one tag name.
 */
package me.Pelvivex.NetworkManagerBridgeAPI.cache.modules;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import me.Pelvivex.NetworkManagerBridgeAPI.modules.tags.Tag;

/**
 * The chat tags of the network, keyed by id.
 */
public interface CachedTags {

    void reload(String tag);

    ConcurrentHashMap<Integer, Tag> getTags();

    List<Tag> getTags(String servername);

    Tag getTag(Integer id);

    Tag getTag(String name);

    Tag getTag(String name, String servername);

    void createTag(String name, String tag, String server);

    void createTag(String name, String tag, String description, String server);

    void deleteTag(Integer id);

    void deleteTag(String name);

    void setTagDescription(String name, String description);

    Boolean tagExists(Integer id);

    Boolean tagExists(String name);

}
