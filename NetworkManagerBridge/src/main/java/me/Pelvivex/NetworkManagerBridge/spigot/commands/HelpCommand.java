/*
 * Implements the help subcommand, which lists the loaded plugins and the commands they declare as
 * chat components with hover text. onExecute reads an optional page number and builds one line per
 * plugin (name, up to four authors, description on hover) and one per declared command. It puts
 * all plugin lines ahead of all command lines, splits them into pages with Paginator and sends the
 * chosen page to the sender.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.commands;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.NMCommand;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class HelpCommand extends NMCommand {

    private final NetworkManagerBridge networkManagerBridge;

    public HelpCommand(final NetworkManagerBridge networkManagerBridge) {
        super(networkManagerBridge, "help", Arrays.asList("networkmanager.help", "networkmanager.admin"));
        this.networkManagerBridge = networkManagerBridge;
    }

    @Override
    public void onExecute(final CommandSender commandSender, final String[] args) {
        // -1 marks "no page given"; it and any zero or negative number fall back to page 1 below.
        int page = -1;
        if (args.length == 1) {
            try {
                page = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
                // A non-numeric argument, or more than one argument, ends the command without any
                // reply.
                return;
            }
        } else if (args.length > 1) {
            return;
        }
        if (page <= 0) {
            page = 1;
        }
        // Converts the page to a zero-based index for list.get, so "3" becomes 2.
        --page;
        Queue<BaseComponent> rows = new ArrayDeque<>();
        List<BaseComponent> pluginLines = new ArrayList<>();
        List<BaseComponent> commandLines = new ArrayList<>();
        for(Plugin p : getNetworkManagerBridge().getServer().getPluginManager().getPlugins()) {
            PluginDescriptionFile desc = p.getDescription();
            Map<String, Map<String, Object>> cmds = desc.getCommands();
            // A NullPointerException while building one plugin's entries is swallowed and the loop
            // moves on. That plugin's remaining command lines are dropped, but its name line stays
            // if it was already added.
            try {
                ComponentBuilder componentBuilder = new ComponentBuilder(ChatColor.RED + desc.getName() + ChatColor.GRAY + " by " + ChatColor.RED + getAuthors(desc.getAuthors()));
                if (desc.getDescription() != null && !desc.getDescription().equals("")) {
                    componentBuilder.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(getNetworkManagerBridge().format("&7" + desc.getDescription())).create()));
                }
                BaseComponent[] baseComponents = componentBuilder.create();
                Collections.addAll(pluginLines, baseComponents);
                for (Map.Entry<String, Map<String, Object>> cmd : cmds.entrySet()) {
                    Map<String, Object> value = cmd.getValue();
                    componentBuilder = new ComponentBuilder(getNetworkManagerBridge().format("&c" + cmd.getKey()));
                    if (value.get("description") != null && !value.get("description").equals("")) {
                        componentBuilder.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(getNetworkManagerBridge().format("&7" + value.get("description"))).create()));
                    }
                    baseComponents = componentBuilder.create();
                    Collections.addAll(commandLines, baseComponents);
                }
            } catch (NullPointerException ignore) {
            }
        }
        // Plugin lines go in first, so every plugin name appears before any command name.
        rows.addAll(pluginLines);
        rows.addAll(commandLines);
        List<List<BaseComponent>> list = Paginator.createTextList(rows, 15);
        if (list.size() > 0) {
            // The header is sent even for an out-of-range page, for example "Page 5/2" followed by
            // "Page invalid!". If there are no pages at all, the sender gets nothing.
            getNetworkManagerBridge().msg(commandSender.getName(), "&8---- &cHelp &8--- &cPage &e" + (page + 1) + "&c/&e" + list.size() + "&8---");
            if(page < list.size()) {
                for (BaseComponent s : list.get(page)) {
                    commandSender.spigot().sendMessage(s);
                }
            }else {
                getNetworkManagerBridge().msg(commandSender.getName(), "Page invalid!");
            }
        }
    }

    /**
     * Joins the names with ", ". Once four names are taken, the continue skips the rest without
     * counting them.
     */
    private String getAuthors(List<String> list) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (String author : list) {
            if (i == 4) continue;
            ++i;
            sb.append(author).append(", ");
        }
        // Cuts the trailing ", ", so ["A", "B"] gives "A, B, " and then "A, B". An empty list
        // returns "".
        if (sb.length() > 0 && list.size() > 0) {
            sb = new StringBuilder(sb.substring(0, sb.length() - 2));
        }
        return sb.toString();
    }
    private NetworkManagerBridge getNetworkManagerBridge() {
        return this.networkManagerBridge;
    }

}
