package me.Pelvivex.NetworkManagerBridge.spigot.commands;

import java.util.Arrays;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.menus.ChatColorGUI;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.NMCommand;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChatColorGUICommand extends NMCommand {


    public ChatColorGUICommand(final NetworkManagerBridge networkManagerBridge) {
        super(networkManagerBridge, "chatcolorgui", Arrays.asList("networkmanager.chatcolorgui", "networkmanager.admin"));
    }

    @Override
    public void onExecute(final CommandSender commandSender, final String[] args) {
        // Non-player senders are ignored silently, since only a player can have an inventory
        // opened.
        if(commandSender instanceof Player) {
            Player p = (Player) commandSender;
            // A fresh GUI is built on every execution.
            ChatColorGUI chatColorGUI = new ChatColorGUI(getNetworkManager());
            p.openInventory(chatColorGUI.getChatColorGUI(p));
        }
    }
}
