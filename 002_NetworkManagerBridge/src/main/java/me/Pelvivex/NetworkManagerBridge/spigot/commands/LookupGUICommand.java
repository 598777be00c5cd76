package me.Pelvivex.NetworkManagerBridge.spigot.commands;

import java.util.Arrays;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.menus.LookupGUI;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.NMCommand;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class LookupGUICommand extends NMCommand {


    public LookupGUICommand(final NetworkManagerBridge networkManagerBridge, String cmd) {
        super(networkManagerBridge, cmd, Arrays.asList("networkmanager.lookup.gui", "networkmanager.admin"));
    }

    @Override
    public void onExecute(final CommandSender commandSender, final String[] args) {
        if(commandSender instanceof Player) {
            Player p = (Player) commandSender;
            LookupGUI lookupGUI = new LookupGUI(getNetworkManager());
            // No argument opens page 1.
            if(args.length == 0) {
                p.openInventory(lookupGUI.getLookupGUI(p, 1));
                p.updateInventory();
            }else if(args.length == 1) {
                String arg1 = args[0];
                // A numeric argument is always read as a page number, so a player whose name is
                // all digits cannot be looked up by name here.
                if(isNumber(arg1)) {
                    p.openInventory(lookupGUI.getLookupGUI(p, Integer.parseInt(arg1)));
                    p.updateInventory();
                }else {
                    CachedPlayer cachedPlayer = getNetworkManager().getCacheManager().getCachedPlayer();
                    UUID uuid = cachedPlayer.getUUID(arg1);
                    // Unknown name: the sender is told, and nothing is opened.
                    if(uuid == null) {
                        msg(p, "&7Could not find the uuid of player: &c" + arg1);
                        return;
                    }
                    Inventory playerlookupgui = lookupGUI.getPlayerLookupGUI(p, uuid);
                    p.openInventory(playerlookupgui);
                    p.updateInventory();
                }
            }
        }
    }

    /**
     * True for anything Integer.parseInt accepts, including "-3". Numbers beyond int range return
     * false and fall through to the name lookup.
     */
    private boolean isNumber(String text) {
        try {
            Integer.parseInt(text);
            return true;
        }catch (NumberFormatException ex) {
            return false;
        }
    }

}
