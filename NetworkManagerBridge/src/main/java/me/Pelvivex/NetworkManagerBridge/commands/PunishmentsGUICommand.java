/*
 * Opens the punishments GUI for a player holding the punishments GUI permission or the admin
 * permission. It opens page 1 by default, or the page given as the only argument. Without
 * permission the sender is told so, addressed by name through the plugin, and the command returns
 * false. Console senders and calls with two or more arguments also return false.
 */
package me.Pelvivex.NetworkManagerBridge.commands;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.menus.PunishmentsGUI;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** A command to open the punishments gui */
public class PunishmentsGUICommand implements CommandExecutor {

	private NetworkManagerBridge networkManagerBridge;

	public PunishmentsGUICommand(NetworkManagerBridge networkManagerBridge) {
		this.networkManagerBridge = networkManagerBridge;
	}

	public boolean onCommand(CommandSender commandSender, Command command, String label, String args[]) {

		if (commandSender instanceof Player) {
			Player p = (Player) commandSender;

			// Either permission is enough. The refusal goes through the plugin's msg with the
			// sender's name rather than to the sender object.
			if (!p.hasPermission("networkmanager.punishments.gui") && !p.hasPermission("networkmanager.admin"))
				getNetworkManagerBridge().msg(commandSender.getName(), getNetworkManagerBridge().getMessage("lang_prefix") + " " + getNetworkManagerBridge().getMessage("lang_nopermission"));
			else {
				PunishmentsGUI punishmentsGUI = new PunishmentsGUI(getNetworkManagerBridge());
				if (args.length == 0) {
					punishmentsGUI.openPunishmentsGUI(p, 1);
					return true;
				} else if (args.length == 1) {

					String page = args[0];

					// Text that is not an int returns false, so the sender gets the usage.
					try {
						punishmentsGUI.openPunishmentsGUI(p, Integer.parseInt(page));
					} catch (NumberFormatException ex) {
						return false;
					}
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
