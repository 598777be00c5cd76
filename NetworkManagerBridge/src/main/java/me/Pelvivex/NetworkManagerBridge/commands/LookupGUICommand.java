/*
 * Lets a player open the lookup GUI by command. No argument opens page 1, and a numeric argument
 * opens that page. Any other single argument opens the lookup for the player whose cached UUID
 * matches that text. A player lacking both permissions gets the no-permission message and false
 * back, and so do console senders and calls with two or more arguments.
 */
package me.Pelvivex.NetworkManagerBridge.commands;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.menus.LookupGUI;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LookupGUICommand implements CommandExecutor {

  private NetworkManagerBridge networkManagerBridge;

  public LookupGUICommand(NetworkManagerBridge networkManagerBridge) {

    this.networkManagerBridge = networkManagerBridge;
  }

  public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {

    if (commandSender instanceof Player) {
      Player p = (Player) commandSender;
      if (!p.hasPermission("networkmanager.lookup.gui") && !p.hasPermission("networkmanager.admin")) {

        Methods.msg(commandSender, this.getNetworkManagerBridge().getMessage("lang_prefix") + " " +
            this.getNetworkManagerBridge().getMessage("lang_nopermission"));

      } else {

        // The GUI object is built from the plugin instance on each call and only used to produce
        // the inventory that is opened.
        LookupGUI lookupGUI = new LookupGUI(this.getNetworkManagerBridge());

        if (args.length == 0) {
          p.openInventory(lookupGUI.getLookupGUI(p, 1));
          p.updateInventory();
          return true;
        } else if (args.length == 1) {

          String arg1 = args[0];
          // Numeric text such as "3" or "-1" is read as a page number, while anything else, such
          // as "Steve", is treated as a player name.
          if (isNumber(arg1)) {
            p.openInventory(lookupGUI.getLookupGUI(p, Integer.parseInt(arg1)));
            p.updateInventory();
            return true;
          } else {
            // The name is turned into a UUID through the cached player data before the player
            // lookup GUI is built.
            p.openInventory(lookupGUI.getPlayerLookupGUI(p, getNetworkManagerBridge().getCacheManager().getCachedPlayer().getUUID(arg1)));
            p.updateInventory();
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Integer.parseInt decides, so "2.5" and values outside the int range count as not numeric.
   */
  private boolean isNumber(String text) {
    try {
      Integer.parseInt(text);
    } catch (NumberFormatException ex) {
      return false;
    }
    return true;
  }

  private NetworkManagerBridge getNetworkManagerBridge() {
    return networkManagerBridge;
  }

}
