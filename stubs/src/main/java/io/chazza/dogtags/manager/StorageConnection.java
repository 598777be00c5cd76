// Stand-in for DogTags: the storage the players' chosen tags are asked from when it is not the flat files; the stand-in keeps them in the same files.
package io.chazza.dogtags.manager;

import java.util.UUID;

public class StorageConnection {

    /**
     * The id of the tag the player has chosen, or null.
     */
    public String getTag(UUID uuid) {
        return UserManager.getConfig(uuid).getConfig().getString("tag");
    }
}
