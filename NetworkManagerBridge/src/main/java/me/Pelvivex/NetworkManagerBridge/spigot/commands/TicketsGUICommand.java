package me.Pelvivex.NetworkManagerBridge.spigot.commands;

import java.util.Arrays;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.menus.TicketsGUI;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.NMCommand;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Opens the tickets Gui for the player */
public class TicketsGUICommand extends NMCommand {

	private NetworkManagerBridge networkManagerBridge;

	public TicketsGUICommand(NetworkManagerBridge networkManagerBridge, String cmd, String... aliases) {
		super(networkManagerBridge, cmd, Arrays.asList("networkmanager.tickets.gui", "networkmanager.admin"), aliases);
		this.networkManagerBridge = networkManagerBridge;
	}

	/**
	 * Only players can open the GUI. No argument opens page 1, and one numeric argument opens that
	 * page. Text that is not a number, or more than one argument, opens nothing.
	 */
	@Override
	public void onExecute(CommandSender commandSender, String args[]) {

		if (commandSender instanceof Player) {
			Player p = (Player) commandSender;

			TicketsGUI ticketsgui = getNetworkManagerBridge().getMenuManager().getTicketsGUI();
			if (args.length == 0) {
				p.openInventory(ticketsgui.getTicketsGUI(1));
				p.updateInventory();
			} else if (args.length == 1) {

				String arg1 = args[0];
				if (isNumber(arg1)) {
					// Unlike the no-argument path, this path opens the page without a
					// following updateInventory call.
					p.openInventory(ticketsgui.getTicketsGUI(Integer.parseInt(arg1)));
				}
			}
		}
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
