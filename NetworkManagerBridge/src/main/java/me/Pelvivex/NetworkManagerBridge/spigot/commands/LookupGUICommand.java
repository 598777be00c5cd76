/*
 * Opens the lookup menu in one of two ways, chosen by the single optional argument. With no
 * argument, or a numeric argument, it opens a paged overview at that page. Any other argument is
 * resolved to a UUID through the cached player data, and the menu for that one player is opened.
 * Calls with more than one argument do nothing.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.commands;

import java.util.Arrays;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.menus.LookupGUI;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.NMCommand;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LookupGUICommand extends NMCommand {

    public LookupGUICommand(NetworkManagerBridge networkManagerBridge, String cmd) {
        super(networkManagerBridge, cmd, Arrays.asList("networkmanager.lookup.gui", "networkmanager.admin"));
    }

    @Override
    public void onExecute(CommandSender commandSender, String[] args) {
        if (commandSender instanceof Player) {
            Player p = (Player) commandSender;
            LookupGUI lookupGUI = getNetworkManager().getMenuManager().getLookupGUI();
            // No argument means page 1, the same as typing "1".
            if (args.length == 0) {
                p.openInventory(lookupGUI.getLookupGUI(p, 1));
                // Resends the inventory contents to the client after opening.
                p.updateInventory();
            }else if (args.length == 1) {
                String arg1 = args[0];
                // The argument is read as a page when it parses as an int, so "-3" or "007" go to
                // the paged menu. A player whose name is all digits cannot be looked up by name
                // here.
                if (isNumber(arg1)) {
                    p.openInventory(lookupGUI.getLookupGUI(p, Integer.parseInt(arg1)));
                    p.updateInventory();
                }else{
                    // Names are resolved from the cache only; a player unknown to the cache gives
                    // a null UUID.
                    CachedPlayer cachedPlayer = getNetworkManager().getCacheManager().getCachedPlayer();
                    UUID uuid = cachedPlayer.getUUID(arg1);
                    if (uuid == null) {
                        msg(p, "&7Could not find the uuid of player: &c" + arg1);
                        return;
                    }
                    p.openInventory(lookupGUI.getPlayerLookupGUI(p, uuid));
                    p.updateInventory();
                }
            }
        }
    }

    /**
     * Tests whether Integer.parseInt accepts the text. Blank text, a fractional value or a value
     * beyond the int range returns false.
     */
    private boolean isNumber(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch(NumberFormatException ex) {
            return false;
        }
    }
}
