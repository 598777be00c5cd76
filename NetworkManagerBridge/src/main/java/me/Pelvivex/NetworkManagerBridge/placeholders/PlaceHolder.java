/*
 * Pairs a placeholder name with the handler that computes its value, plus an optional argument
 * string, and substitutes that value into messages.
 */
package me.Pelvivex.NetworkManagerBridge.placeholders;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

public class PlaceHolder {
    private String placeholder, arg;
    private PlaceHolderReplaceEventHandler handler;

    public PlaceHolder(String placeholder, PlaceHolderReplaceEventHandler handler, String arg) {
        this.placeholder = placeholder;
        this.handler = handler;
        this.arg = arg;
    }

    public PlaceHolder(String placeholder, PlaceHolderReplaceEventHandler handler) {
        this.placeholder = placeholder;
        this.handler = handler;
        this.arg = "";
    }

    public String getPlaceHolder() {
        return placeholder;
    }

    public PlaceHolderReplaceEventHandler getEventHandler() {
        return handler;
    }

    public String getArg() {
        return arg;
    }

    /**
     * The two-argument constructor stores an empty arg, which reads here as no argument.
     */
    public Boolean hasArg() {
        return !arg.equals("");
    }

    /**
     * The handler runs even when the name does not occur in the message, and it receives the whole
     * message as the event's only argument. Every literal occurrence of the name is then replaced
     * with the handler's result after it passes through the plugin's format method.
     */
    public String format(Player player, String message) {
        String placeholder = getPlaceHolder();
        String replace = getEventHandler().getReplace(new PlaceHolderReplaceEvent(player, this, message));
        return message.replace(placeholder, NetworkManagerBridge.getInstance().format(replace));
    }
}
