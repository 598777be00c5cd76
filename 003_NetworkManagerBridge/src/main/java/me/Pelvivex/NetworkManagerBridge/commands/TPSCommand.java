package me.Pelvivex.NetworkManagerBridge.commands;

import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.Pelvivex.NetworkManagerBridge.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.util.Methods;
import me.Pelvivex.NetworkManagerBridge.util.runnables.TPSUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles the TPS command: server TPS, heap figures in MiB and the JVM start time, for senders
 * with networkmanager.tps or networkmanager.*.
 */
public class TPSCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {

        // Returning false lets Bukkit send the command's usage text instead of a permission
        // message.
        if (commandSender.hasPermission("networkmanager.tps") || commandSender.hasPermission("networkmanager.*")) {
            // Heap in use is reserved heap minus its unused part, read once before the messages go
            // out.
            long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();

            Double tps = TPSUtil.getTPS();
            // This is the JVM start instant in epoch milliseconds, so %uptime% shows a start date,
            // not a duration.
            Long bungeeuptime = ManagementFactory.getRuntimeMXBean().getStartTime();

            SimpleDateFormat dateFormat = new SimpleDateFormat(NetworkManagerBridge.getInstance().getMessage("lang_datetime_format"));
            String uptimedate = dateFormat.format(new Date(bungeeuptime));


            Methods.msg(commandSender, NetworkManagerBridge.getInstance().getMessage("lang_tps_message_1"));
            Methods.msg(commandSender, NetworkManagerBridge.getInstance().getMessage("lang_gtps_message_2").replace("%tps%", tps.toString()));
            // Integer division rounds down to whole MiB, e.g. 1610612736 bytes gives 1536.
            Methods.msg(commandSender, NetworkManagerBridge.getInstance().getMessage("lang_gtps_message_3").replace("%maxmemory%", String.valueOf(Runtime.getRuntime().maxMemory() / 1024 / 1024)));
            Methods.msg(commandSender, NetworkManagerBridge.getInstance().getMessage("lang_gtps_message_4").replace("%freememory%", String.valueOf(Runtime.getRuntime().freeMemory() / 1024 / 1024)));
            Methods.msg(commandSender, NetworkManagerBridge.getInstance().getMessage("lang_gtps_message_5").replace("%totalmemory%", String.valueOf(Runtime.getRuntime().totalMemory() / 1024 / 1024)));
            // Lines are sent in call order, so message_7 appears before message_6.
            Methods.msg(commandSender, NetworkManagerBridge.getInstance().getMessage("lang_gtps_message_7").replace("%usedmemory%", String.valueOf(usedMemory / 1024 / 1024)));
            Methods.msg(commandSender, NetworkManagerBridge.getInstance().getMessage("lang_gtps_message_6").replace("%uptime%", uptimedate));

        } else {
            return false;
        }

        return true;
    }
}
