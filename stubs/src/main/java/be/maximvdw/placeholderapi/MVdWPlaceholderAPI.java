// Stand-in for MVdWPlaceholderAPI: the plug-in itself, so that a plug-in named "MVdWPlaceholderAPI" is enabled.
package be.maximvdw.placeholderapi;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.server.StandInServer;

public class MVdWPlaceholderAPI extends JavaPlugin {

    @Override
    public void onEnable() {
        StandInServer.registerVerb("placeholder", MVdWPlaceholderAPI::placeholder);
    }

    @Override
    public void onDisable() {
        PlaceholderAPI.unregisterAll();
    }

    /**
     * Verb "placeholder &lt;player&gt; &lt;text&gt;": the text as a plug-in showing it to the player gets it, {name} replaced here,
     * then %identifier_params% by PlaceholderAPI when that plug-in is enabled too.
     */
    public static void placeholder(StandInServer server, String[] args) {
        Player player = server.getPlayerExact(args[0]);
        if (player == null) {
            server.print("[server] ", args[0] + " is not online");
            return;
        }
        String text = String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length));
        server.sync(() -> {
            String result = server.getPluginManager().isPluginEnabled("MVdWPlaceholderAPI") ? PlaceholderAPI.replacePlaceholders(player, text) : text;
            if (server.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                result = me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(player, result);
            }
            server.print("[placeholder " + player.getName() + "] ", result);
        });
    }
}
