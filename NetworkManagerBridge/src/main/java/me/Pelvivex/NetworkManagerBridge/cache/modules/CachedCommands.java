/*
 * Registers the optional GUI and utility commands whose feature flag is switched on in the cached
 * values. On each reload it reads six flags from the Values module. For each flag equal to "1" it
 * passes a new command instance to registerCommand under a fixed label. It relies on the Values
 * module having been reloaded earlier in the same pass, which CacheManager's module order
 * provides.
 */
package me.Pelvivex.NetworkManagerBridge.cache.modules;

import me.Pelvivex.NetworkManagerBridge.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridge.commands.LookupGUICommand;
import me.Pelvivex.NetworkManagerBridge.commands.PunishmentsGUICommand;
import me.Pelvivex.NetworkManagerBridge.commands.ReportsGUICommand;
import me.Pelvivex.NetworkManagerBridge.commands.TPSCommand;
import me.Pelvivex.NetworkManagerBridge.commands.TagsCommand;
import me.Pelvivex.NetworkManagerBridge.commands.TicketsGUICommand;

public class CachedCommands extends CacheModule {

    private NetworkManagerBridge networkManagerBridge;

    public CachedCommands(NetworkManagerBridge networkManagerBridge) {
        // CacheManager.getModule and getCachedCommands find this module by this name.
        super("Commands");
        this.networkManagerBridge = networkManagerBridge;
    }

    @Override
    public void reload() {
        // Runs on the async reload thread every cycle, so while a flag stays on, registerCommand
        // gets a fresh command object each time. Any value other than "1" skips that command, and
        // a flag turned off is not unregistered here.
        CachedValues cachedValues = ((CachedValues)getNetworkManagerBridge().getCacheManager().getModule("Values"));
        if(cachedValues.getObject("module_punishments").toString().equalsIgnoreCase("1")){
            getNetworkManagerBridge().registerCommand("punishmentsgui", new PunishmentsGUICommand(getNetworkManagerBridge()));
        }
        if(cachedValues.getObject("module_reports").toString().equalsIgnoreCase("1")){
            getNetworkManagerBridge().registerCommand("reportsgui", new ReportsGUICommand(getNetworkManagerBridge()));
        }
        if(cachedValues.getObject("module_lookup").toString().equalsIgnoreCase("1")){
            getNetworkManagerBridge().registerCommand("lookupgui", new LookupGUICommand(getNetworkManagerBridge()));
        }
        if(cachedValues.getObject("module_tps").toString().equalsIgnoreCase("1")){
            getNetworkManagerBridge().registerCommand("tps", new TPSCommand(getNetworkManagerBridge()));
        }
        if(cachedValues.getObject("module_tickets").toString().equalsIgnoreCase("1")){
            getNetworkManagerBridge().registerCommand("ticketsgui", new TicketsGUICommand(getNetworkManagerBridge()));
        }
        if(cachedValues.getObject("module_tags").toString().equalsIgnoreCase("1")){
            getNetworkManagerBridge().registerCommand("tags", new TagsCommand(getNetworkManagerBridge()));
        }
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

}
