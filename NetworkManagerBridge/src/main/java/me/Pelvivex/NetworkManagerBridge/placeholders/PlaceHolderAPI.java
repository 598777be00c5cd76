/*
 * Keeps registered placeholders in registration order and runs messages through all of them.
 */
package me.Pelvivex.NetworkManagerBridge.placeholders;

import java.util.ArrayList;
import java.util.List;

import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

public class PlaceHolderAPI {

    private List<PlaceHolder> placeHolders = new ArrayList<>();

    /**
     * Each placeholder works on the output of the one before it, so text inserted by an earlier
     * placeholder can be replaced by a later one.
     */
    public String formatMessage(Player player, String message) {
        for (PlaceHolder placeHolder : getPlaceHolders()) {
            message = placeHolder.format(player, message);
        }

        return message;
    }

    public void addPlaceHolder(String placeholder, PlaceHolderReplaceEventHandler handler) {
        getPlaceHolders().add(new PlaceHolder(placeholder, handler));
    }

    /**
     * Matching ignores case and the first registered match wins; returns null when nothing
     * matches.
     */
    public PlaceHolder getPlaceHolder(String placeholder) {
        for (PlaceHolder placeHolder : getPlaceHolders()) {
            if (placeHolder.getPlaceHolder().equalsIgnoreCase(placeholder)) {
                return placeHolder;
            }
        }

        return null;
    }

    public List<PlaceHolder> getPlaceHolders() {
        return placeHolders;
    }
}
