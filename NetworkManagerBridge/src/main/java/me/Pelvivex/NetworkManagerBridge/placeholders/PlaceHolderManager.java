/*
 * Owns one PlaceHolderAPI and fronts it for the plugin. The default placeholders exist only after
 * start registers them into that API. Calling start a second time would register every name again,
 * so each handler would run twice per message.
 */
package me.Pelvivex.NetworkManagerBridge.placeholders;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;
import me.Pelvivex.NetworkManagerBridge.placeholders.PlaceHolders.DefaultPlaceHolders;

public class PlaceHolderManager {

    private NetworkManagerBridge networkManagerBridge;
    private PlaceHolderAPI placeHolderAPI;

    public PlaceHolderManager(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
        this.placeHolderAPI = new PlaceHolderAPI();
    }

    public void start() {
        new DefaultPlaceHolders(getNetworkManagerBridge(), this);
    }

    /**
     * Before start has run, and with nothing added directly to the API, the message comes back
     * unchanged.
     */
    public String formatMessage(Player player, String message) {
        return getPlaceHolderAPI().formatMessage(player, message);
    }

    public PlaceHolderAPI getPlaceHolderAPI() {
        return placeHolderAPI;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
