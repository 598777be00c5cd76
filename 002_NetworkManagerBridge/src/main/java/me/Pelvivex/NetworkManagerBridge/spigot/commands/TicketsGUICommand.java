package me.Pelvivex.NetworkManagerBridge.commands;

import me.Pelvivex.NetworkManagerBridge.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.menus.TicketsGUI;
import me.Pelvivex.NetworkManagerBridge.utils.Methods;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Opens the tickets Gui for the player */
public class TicketsGUICommand implements CommandExecutor {

	private NetworkManagerBridge networkManagerBridge;

	public TicketsGUICommand(NetworkManagerBridge networkManagerBridge) {
		this.networkManagerBridge = networkManagerBridge;
	}

	/**
	 * Only players can open the GUI. No argument opens page 1, and one numeric argument opens that
	 * page. Text that is not a number, or more than one argument, returns false.
	 */
	public boolean onCommand(CommandSender commandSender, Command command, String label, String args[]) {

		if (commandSender instanceof Player) {
			Player p = (Player) commandSender;

			// Either the GUI node or networkmanager.admin grants access. A denied player gets the
			// message and false.
			if (!p.hasPermission("networkmanager.tickets.gui") && !p.hasPermission("networkmanager.admin"))
				Methods.msg(commandSender, getNetworkManagerBridge().getMessage("lang_prefix") + " " + getNetworkManagerBridge().getMessage("lang_nopermission"));
			else {
				TicketsGUI ticketsgui = new TicketsGUI(getNetworkManagerBridge());
				if (args.length == 0) {
					p.openInventory(ticketsgui.getTicketsGUI(1));
					p.updateInventory();
					return true;
				} else if (args.length == 1) {

					String arg1 = args[0];
					if (isNumber(arg1)) {
						// Unlike the no-argument path, this path opens the page without a
						// following updateInventory call.
						p.openInventory(ticketsgui.getTicketsGUI(Integer.parseInt(arg1)));
						return true;
					} else return false;
				}
			}
		}

		return false;
	}

	/**
	 * True when text parses as a Java int, so "12" and "-3" pass. "1.5", "" and values outside int
	 * range fail.
	 */
	private boolean isNumber(String text) {
		try {
			Integer.parseInt(text);
		} catch (NumberFormatException ex) {
			return false;
		}
		return true;
	}

	private NetworkManagerBridge getNetworkManagerBridge() {
		return networkManagerBridge;
	}
}
