package me.Pelvivex.NetworkManagerBridgeAPI.modules.tags;

/**
 * A chat tag a player can wear, on one server or on all of them.
 */
public interface Tag {

    Integer getId();

    String getName();

    String getTag();

    String getDescription();

    String getServer();

    void setName(String name);

    void setTag(String tag);

    void setDescription(String description);

    void setServer(String server);

}
