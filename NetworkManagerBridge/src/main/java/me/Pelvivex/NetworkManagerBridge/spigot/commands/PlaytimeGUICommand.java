/*
 * Opens the paged playtime menu for the player who runs it, at page 1 or at the page given as the
 * only argument. Other argument counts and non-player senders are ignored.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.commands;

import java.util.Arrays;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.menus.PlaytimeGUI;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.NMCommand;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PlaytimeGUICommand extends NMCommand {

    public PlaytimeGUICommand(NetworkManagerBridge networkManagerBridge, String cmd) {
        super(networkManagerBridge, cmd, Arrays.asList("networkmanager.playtime.gui", "networkmanager.admin"));
    }

    @Override
    public void onExecute(CommandSender commandSender, String[] args) {
        if (commandSender instanceof Player) {
            Player p = (Player) commandSender;
            PlaytimeGUI playtimeGUI = getNetworkManager().getMenuManager().getPlaytimeGUI();
            if (args.length == 0) {
                playtimeGUI.openPlaytimeGUI(p, 1);
            }else if (args.length == 1) {
                String page = args[0];
                // The page text goes straight to Integer.parseInt, so it must be a plain decimal
                // int; "2" opens page 2. Range checking is left to PlaytimeGUI.
                playtimeGUI.openPlaytimeGUI(p, Integer.parseInt(page));
            }
        }
    }
}
