// Stand-in for DeluxeTags: a tag (identifier, shown text, description) and the tag each player has chosen.
package me.clip.deluxetags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeluxeTag {

    private static final Map<String, DeluxeTag> loadedTags = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<String, String> playerTags = new ConcurrentHashMap<>();

    private final String identifier;
    private final String displayTag;
    private final String description;

    DeluxeTag(String identifier, String displayTag, String description) {
        this.identifier = identifier;
        this.displayTag = displayTag;
        this.description = description;
    }

    void load() {
        loadedTags.put(identifier, this);
    }

    static void setPlayerTag(String uuid, String identifier) {
        playerTags.put(uuid, identifier);
    }

    static void unloadAll() {
        loadedTags.clear();
        playerTags.clear();
    }

    /**
     * The loaded tags, in the order they were loaded.
     */
    public static Collection<DeluxeTag> getLoadedTags() {
        synchronized (loadedTags) {
            return new ArrayList<>(loadedTags.values());
        }
    }

    /**
     * The identifier of the tag the player (by uuid text) has chosen, or null.
     */
    public static String getPlayerTagIdentifier(String uuid) {
        return playerTags.get(uuid);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getDisplayTag() {
        return displayTag;
    }

    public String getDescription() {
        return description;
    }
}
