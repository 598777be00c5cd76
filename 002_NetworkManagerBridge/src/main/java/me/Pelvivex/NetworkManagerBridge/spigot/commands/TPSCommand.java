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

    public TPSCommand(final NetworkManagerBridge networkManagerBridge, String cmd) {
        super(networkManagerBridge, cmd, Arrays.asList("networkmanager.tps", "networkmanager.admin"));
    }

    @Override
    public void onExecute(final CommandSender commandSender, final String[] args) {
        // Used memory is sampled once here. The free and total figures below are read again, so
        // the four numbers may not add up exactly.
        long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        // At most two decimals: 19.987 shows as "19.99" and 20.0 as "20".
        DecimalFormat format = new DecimalFormat("##.##");
        Double tps = TPSUtil.getTPS();
        String formattedtps = format.format(tps);
        // JVM start time in epoch milliseconds. Uptime below is (now - start) / 1000 seconds, e.g.
        // 90,000 ms gives 90.
        Long bukkituptime = ManagementFactory.getRuntimeMXBean().getStartTime();
        // Non-player senders get language id 1.
        Integer lang_id = 1;
        if(commandSender instanceof Player) {
            Player bukkitPlayer = (Player) commandSender;
            me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player = getNetworkManager().getPlayer(bukkitPlayer.getUniqueId());
            lang_id = player.getLanguage();
        }
        msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_tps_message_1").replaceAll("%pluginprefix%", getNetworkManager().getMessage(lang_id, "lang_prefix")));
        msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_gtps_message_2").replace("%tps%", formattedtps).replaceAll("%pluginprefix%", getNetworkManager().getMessage(lang_id, "lang_prefix")));
        // Two divisions by 1024 turn bytes into whole MiB, truncated: 2,147,483,648 gives 2048.
        msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_gtps_message_3").replace("%maxmemory%", String.valueOf(Runtime.getRuntime().maxMemory() / 1024L / 1024L)).replaceAll("%pluginprefix%", getNetworkManager().getMessage(lang_id, "lang_prefix")));
        msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_gtps_message_4").replace("%freememory%", String.valueOf(Runtime.getRuntime().freeMemory() / 1024L / 1024L)).replaceAll("%pluginprefix%", getNetworkManager().getMessage(lang_id, "lang_prefix")));
        msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_gtps_message_5").replace("%totalmemory%", String.valueOf(Runtime.getRuntime().totalMemory() / 1024L / 1024L)).replaceAll("%pluginprefix%", getNetworkManager().getMessage(lang_id, "lang_prefix")));
        // Key 7 is sent before key 6, so used memory comes before uptime in the output.
        msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_gtps_message_7").replace("%usedmemory%", String.valueOf(usedMemory / 1024L / 1024L)).replaceAll("%pluginprefix%", getNetworkManager().getMessage(lang_id, "lang_prefix")));
        msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_gtps_message_6").replace("%uptime%", TimeUtils.getTimeString((System.currentTimeMillis() - bukkituptime) / 1000L)).replaceAll("%pluginprefix%", getNetworkManager().getMessage(lang_id, "lang_prefix")));
    }

}
