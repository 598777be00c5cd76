/*
 * Opens the chat colour menu for the player who runs the command. The menu inventory is built per
 * player by the shared ChatColorGUI that the menu manager holds. Either of two permission nodes is
 * handed to the NMCommand base, along with any extra strings passed to the constructor.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.commands;

import java.util.Arrays;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.menus.ChatColorGUI;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.NMCommand;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChatColorGUICommand extends NMCommand {

    /**
     * The varargs strings are forwarded unchanged to NMCommand after the permission list; their
     * meaning is defined there.
     */
    public ChatColorGUICommand(NetworkManagerBridge networkManagerBridge, String command, String...args) {
        super(networkManagerBridge, command, Arrays.asList("networkmanager.chatcolorgui", "networkmanager.admin"), args);
    }

    @Override
    public void onExecute(CommandSender commandSender, String[] args) {
        // Senders that are not players, such as the console, fall through with no reply.
        if (commandSender instanceof Player) {
            Player p = (Player) commandSender;
            ChatColorGUI chatColorGUI = getNetworkManager().getMenuManager().getChatColorGUI();
            p.openInventory(chatColorGUI.getChatColorGUI(p));
        }
    }
}
