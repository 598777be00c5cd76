/*
 * Opens the paged punishments menu for a player sender, either at page 1 or at the page named by a
 * single argument. The menu instance comes from the shared menu manager, and it opens the
 * inventory itself.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.commands;

import java.util.Arrays;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.menus.PunishmentsGUI;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.NMCommand;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PunishmentsGUICommand extends NMCommand {

    public PunishmentsGUICommand(NetworkManagerBridge networkManagerBridge, String cmd) {
        super(networkManagerBridge, cmd, Arrays.asList("networkmanager.punishments.gui", "networkmanager.admin"));
    }

    @Override
    public void onExecute(CommandSender commandSender, String[] args) {
        if (commandSender instanceof Player) {
            Player p = (Player) commandSender;
            PunishmentsGUI punishmentsGUI = getNetworkManager().getMenuManager().getPunishmentsGUI();
            // With no arguments the first page is shown. With two or more arguments the command
            // does nothing.
            if (args.length == 0) {
                punishmentsGUI.openPunishmentsGUI(p, 1);
            }else if (args.length == 1) {
                String page = args[0];
                // A non-numeric page makes Integer.parseInt throw NumberFormatException, since
                // nothing here catches it; a value such as "3" opens page 3.
                punishmentsGUI.openPunishmentsGUI(p, Integer.parseInt(page));
            }
        }
    }
}
