/*
 * Reports server health to any sender, player or console, that holds the tps or admin permission.
 * It shows the current TPS, the JVM's max, free, total and used memory in megabytes, and the JVM's
 * uptime. Each line comes from a configured message whose placeholders are filled in, with
 * %pluginprefix% replaced by the lang_prefix message. Senders without permission get the
 * no-permission message and false is returned, which Bukkit answers with the command's usage text.
 */
package me.Pelvivex.NetworkManagerBridge.commands;

import java.lang.management.ManagementFactory;
import java.text.DecimalFormat;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.TimeUtils;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.runnables.TPSUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/** Shows the current server's TPS */
public class TPSCommand implements CommandExecutor {

	private NetworkManagerBridge networkManagerBridge;

	public TPSCommand(NetworkManagerBridge networkManagerBridge) {
		this.networkManagerBridge = networkManagerBridge;
	}

	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender commandSender, Command command, String label, String args[]) {

		if (!commandSender.hasPermission("networkmanager.tps") && !commandSender.hasPermission("networkmanager.admin")) {
			Methods.msg(commandSender, getNetworkManagerBridge().getMessage("lang_prefix") + " " + getNetworkManagerBridge().getMessage("lang_nopermission"));
			return false;
		} else {

			// Used memory is the heap the JVM currently holds minus its free part. For example,
			// 512 MB total with 200 MB free gives 312 MB.
			long usedmemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
			// The pattern keeps at most two decimals and drops trailing zeros, so 19.987 prints as
			// 19.99 and 20.0 prints as 20.
			DecimalFormat format = new DecimalFormat("##.##");

			Double tps = TPSUtil.getTPS();

			String formattedtps = format.format(tps);

			// This is the JVM's start time in epoch milliseconds, used below to work out uptime.
			Long startTime = ManagementFactory.getRuntimeMXBean().getStartTime();

			Methods.msg(commandSender, getNetworkManagerBridge().getMessage("lang_tps_message_1").replaceAll("%pluginprefix%", getNetworkManagerBridge().getMessage("lang_prefix")));
			Methods.msg(commandSender, getNetworkManagerBridge().getMessage("lang_gtps_message_2").replace("%tps%", formattedtps).replaceAll("%pluginprefix%", getNetworkManagerBridge().getMessage("lang_prefix")));
			// Byte counts are divided by 1024 twice with integer division, so 536870912 bytes
			// prints as 512 and any part of a megabyte is dropped.
			Methods.msg(commandSender, getNetworkManagerBridge().getMessage("lang_gtps_message_3").replace("%maxmemory%", String.valueOf(Runtime.getRuntime().maxMemory() / 1024 / 1024)).replaceAll("%pluginprefix%", getNetworkManagerBridge().getMessage("lang_prefix")));
			Methods.msg(commandSender, getNetworkManagerBridge().getMessage("lang_gtps_message_4").replace("%freememory%", String.valueOf(Runtime.getRuntime().freeMemory() / 1024 / 1024)).replaceAll("%pluginprefix%", getNetworkManagerBridge().getMessage("lang_prefix")));
			Methods.msg(commandSender, getNetworkManagerBridge().getMessage("lang_gtps_message_5").replace("%totalmemory%", String.valueOf(Runtime.getRuntime().totalMemory() / 1024 / 1024)).replaceAll("%pluginprefix%", getNetworkManagerBridge().getMessage("lang_prefix")));
			Methods.msg(commandSender, getNetworkManagerBridge().getMessage("lang_gtps_message_7").replace("%usedmemory%", String.valueOf(usedmemory / 1024 / 1024)).replaceAll("%pluginprefix%", getNetworkManagerBridge().getMessage("lang_prefix")));
			// Uptime is passed to TimeUtils in whole seconds, so 90500 ms since start becomes 90.
			Methods.msg(commandSender, this.getNetworkManagerBridge().getMessage("lang_gtps_message_6").replace("%uptime%", TimeUtils.getTimeString(((System.currentTimeMillis() - startTime) / 1000))).replaceAll("%pluginprefix%", getNetworkManagerBridge().getMessage("lang_prefix")));
		}

		return true;
	}

	private NetworkManagerBridge getNetworkManagerBridge() {
		return networkManagerBridge;
	}
}
