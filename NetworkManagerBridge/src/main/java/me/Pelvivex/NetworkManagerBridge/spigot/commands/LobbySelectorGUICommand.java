/*
 * Lets a player open the lobby selector menu through a configurable command name. The inventory is
 * not opened here; LobbySelectorGUI opens it itself. Either of two permission nodes is handed to
 * the NMCommand base.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.commands;

import java.util.Arrays;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.menus.LobbySelectorGUI;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.NMCommand;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LobbySelectorGUICommand extends NMCommand {

    public LobbySelectorGUICommand(NetworkManagerBridge networkManagerBridge, String cmd) {
        super(networkManagerBridge, cmd, Arrays.asList("networkmanager.lobbyselector", "networkmanager.admin"));
    }

    @Override
    public void onExecute(CommandSender commandSender, String[] args) {
        // Non-player senders get no response, because the menu needs a Player to open on.
        if (commandSender instanceof Player) {
            Player p = (Player) commandSender;
            LobbySelectorGUI lobbySelectorGUI = getNetworkManager().getMenuManager().getLobbySelectorGUI();
            lobbySelectorGUI.openLobbySelectorGUI(p);
        }
    }
}
