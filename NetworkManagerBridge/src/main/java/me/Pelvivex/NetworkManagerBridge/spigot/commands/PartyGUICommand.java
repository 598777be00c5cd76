/*
 * Opens the party menu for the player who runs this command, using a label chosen by whoever
 * constructs it and passing the plugin from the inherited getNetworkManager() to a new PartyGUI.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.commands;

import java.util.Arrays;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.menus.PartyGUI;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.NMCommand;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PartyGUICommand extends NMCommand {


    public PartyGUICommand(final NetworkManagerBridge networkManagerBridge, String cmd) {
        // The command label comes from the caller rather than being fixed.
        super(networkManagerBridge, cmd, Arrays.asList("networkmanager.partygui", "networkmanager.admin"));
    }

    @Override
    public void onExecute(final CommandSender commandSender, final String[] args) {
        // Non-player senders are ignored silently.
        if(commandSender instanceof Player) {
            Player p = (Player) commandSender;
            // A new PartyGUI is built on each run, and this class keeps no fields, so nothing
            // carries over between runs here.
            new PartyGUI(getNetworkManager()).openPartyGUI(p);
        }
    }
}
