/*
 * Sends server health figures to the sender as seven translated message lines: tick rate, JVM
 * memory and process uptime. Players get the lines in their stored language, while other senders
 * use language id 1. Memory values are read from Runtime when each line is built and shown in
 * whole mebibytes.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.commands;

import java.lang.management.ManagementFactory;
import java.text.DecimalFormat;
import java.util.Arrays;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.NMCommand;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.TimeUtils;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.runnables.TPSUtil;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TPSCommand extends NMCommand {

    public TPSCommand(NetworkManagerBridge networkManagerBridge, String cmd, String... args) {
        super(networkManagerBridge, cmd, Arrays.asList("networkmanager.tps", "networkmanager.admin"), args);
    }

    @Override
    public void onExecute(CommandSender commandSender, String[] args) {
        // Used memory is allocated heap minus its free part, for example 1024 MiB total and 300
        // MiB free gives 724 MiB. It is sampled once here, while the later lines read Runtime
        // again.
        long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        // The pattern keeps at most two decimals and drops trailing zeros, so 19.987 prints as
        // "19.99" and 20.0 as "20".
        DecimalFormat format = new DecimalFormat("##.##");
        Double tps = TPSUtil.getTPS();
        String formattedtps = format.format(tps);
        // The JVM start time in epoch milliseconds serves as the uptime baseline.
        long startTime = ManagementFactory.getRuntimeMXBean().getStartTime();
        Integer lang_id = 1;
        if (commandSender instanceof Player) {
            Player bukkitPlayer = (Player) commandSender;
            // The fully qualified name is needed because Player already refers to the Bukkit type
            // in this file.
            me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player = getNetworkManager().getPlayer(bukkitPlayer.getUniqueId());
            lang_id = player.getLanguage();
        }
        msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_tps_message_1"));
        msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_gtps_message_2").replace("%tps%", formattedtps));
        // Dividing twice by 1024 turns bytes into MiB with integer truncation, so 2147483648 bytes
        // shows as 2048.
        msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_gtps_message_3").replace("%maxmemory%", String.valueOf(Runtime.getRuntime().maxMemory() / 1024 / 1024)));
        msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_gtps_message_4").replace("%freememory%", String.valueOf(Runtime.getRuntime().freeMemory() / 1024 / 1024)));
        msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_gtps_message_5").replace("%totalmemory%", String.valueOf(Runtime.getRuntime().totalMemory() / 1024 / 1024)));
        // The used memory line (key 7) is sent before the uptime line (key 6), so message order
        // differs from key order.
        msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_gtps_message_7").replace("%usedmemory%", String.valueOf(usedMemory / 1024 / 1024)));
        // Elapsed milliseconds are divided by 1000, so TimeUtils.getTimeString receives whole
        // seconds; 90500 ms gives 90.
        msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_gtps_message_6").replace("%uptime%", TimeUtils.getTimeString((System.currentTimeMillis() - startTime) / 1000)));
    }
}
