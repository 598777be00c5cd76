/*
 * Opens the reports GUI for a player holding the reports GUI permission or the admin permission.
 * It opens page 1 with no argument, or the page given as the single argument. A sender without
 * either permission is sent the no-permission message by name, and the call returns false, as it
 * does for console senders and for two or more arguments.
 */
package me.Pelvivex.NetworkManagerBridge.commands;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.menus.ReportsGUI;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** A command to open the reports gui */
@SuppressWarnings("UnusedParameters")
public class ReportsGUICommand implements CommandExecutor {

	private NetworkManagerBridge networkManagerBridge;

	public ReportsGUICommand(NetworkManagerBridge networkManagerBridge) {
		this.networkManagerBridge = networkManagerBridge;
	}

	public boolean onCommand(CommandSender commandSender, Command command, String label, String args[]) {

		if (commandSender instanceof Player) {
			Player p = (Player) commandSender;

			if (!p.hasPermission("networkmanager.reports.gui") && !p.hasPermission("networkmanager.admin"))
				getNetworkManagerBridge().msg(commandSender.getName(), getNetworkManagerBridge().getMessage("lang_prefix") + " " + getNetworkManagerBridge().getMessage("lang_nopermission"));
			else {
				ReportsGUI reportsGUI = new ReportsGUI(getNetworkManagerBridge());
				if (args.length == 0) {
					reportsGUI.openReportsGUI(p, 1);
					return true;
				} else if (args.length == 1) {

					String page = args[0];

					// The page number is handed to the GUI as typed, so "3" opens page 3.
					reportsGUI.openReportsGUI(p, Integer.parseInt(page));
					return true;
				}
			}
		}

		return false;
	}

	private NetworkManagerBridge getNetworkManagerBridge() {
		return networkManagerBridge;
	}
}
