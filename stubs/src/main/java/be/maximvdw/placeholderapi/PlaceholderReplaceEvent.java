// Stand-in for MVdWPlaceholderAPI: one request for a placeholder, for one player.
package be.maximvdw.placeholderapi;

import org.bukkit.entity.Player;

public class PlaceholderReplaceEvent {

    private final Player player;
    private final String placeholder;

    public PlaceholderReplaceEvent(Player player, String placeholder) {
        this.player = player;
        this.placeholder = placeholder;
    }

    public Player getPlayer() {
        return player;
    }

    public String getPlaceholder() {
        return placeholder;
    }
}
