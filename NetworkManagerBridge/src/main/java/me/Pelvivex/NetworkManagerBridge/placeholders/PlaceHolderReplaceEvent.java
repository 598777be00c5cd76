/*
 * Carries the player, the placeholder being resolved and extra string arguments to a handler.
 */
package me.Pelvivex.NetworkManagerBridge.placeholders;

import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

public class PlaceHolderReplaceEvent {

    private Player player;
    private PlaceHolder placeholder;
    private String[] args;

    public PlaceHolderReplaceEvent(Player player, PlaceHolder placeholder, String... args) {
        this.player = player;
        this.placeholder = placeholder;

        // An empty varargs call gets a fresh empty array. Otherwise the caller's array is kept as
        // is, not copied.
        if (args.length == 0) {
            this.args = new String[0];
        } else {
            this.args = args;
        }
    }

    public String[] getArgs() {
        return args;
    }

    public Player getPlayer() {
        return player;
    }

    public PlaceHolder getPlaceHolder() {
        return placeholder;
    }

}
