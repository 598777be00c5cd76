/*
 * Opens the paged reports menu for a player sender, at page 1 by default or at a single numeric
 * argument. Console senders and calls with two or more arguments produce no output.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.commands;

import java.util.Arrays;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.menus.ReportsGUI;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.NMCommand;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ReportsGUICommand extends NMCommand {

    public ReportsGUICommand(NetworkManagerBridge networkManagerBridge, String cmd) {
        super(networkManagerBridge, cmd, Arrays.asList("networkmanager.reports.gui", "networkmanager.admin"));
    }

    @Override
    public void onExecute(CommandSender commandSender, String[] args) {
        if (commandSender instanceof Player) {
            Player p = (Player) commandSender;
            ReportsGUI reportsGUI = getNetworkManager().getMenuManager().getReportsGUI();
            if (args.length == 0) {
                reportsGUI.openReportsGUI(p, 1);
            }else if (args.length == 1) {
                String page = args[0];
                // The argument is parsed with Integer.parseInt with no guard, so only decimal int
                // text yields a page; "4" opens page 4.
                reportsGUI.openReportsGUI(p, Integer.parseInt(page));
            }
        }
    }
}
