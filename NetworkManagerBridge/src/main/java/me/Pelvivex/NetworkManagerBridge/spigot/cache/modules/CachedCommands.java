/*
 * Turns the module flags loaded into CachedValues into registered commands. NMCacheManager calls
 * reload on each cache pass, right after the Values module; each flag that reads true leads to a
 * call to NetworkManagerBridge.registerCommand, which adds the command to the server's command map
 * through reflection. Three commands are registered on every pass whatever the flags say.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.cache.modules;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.ChatColorGUICommand;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.HelpCommand;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.LobbySelectorGUICommand;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.LookupGUICommand;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.NotifyStaffCommand;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.PlaytimeGUICommand;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.PunishmentsGUICommand;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.ReportsGUICommand;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.TPSCommand;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.TagsCommand;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.TicketsGUICommand;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;

/**
 * Keeps no data of its own. Each reload registers commands according to the module flags currently
 * held in CachedValues.
 */
public class CachedCommands extends CacheModule {

    private final NetworkManagerBridge networkManagerBridge;

    public CachedCommands(NetworkManagerBridge networkManagerBridge) {
        // NMCacheManager.getCachedCommands finds this module by the name "Commands", so changing
        // it makes that getter return null.
        super("Commands");
        this.networkManagerBridge = networkManagerBridge;
    }

    /**
     * Declares no SQLException, so NMCacheManager's per-module catch handles nothing thrown here.
     * A runtime exception, such as from a null CachedValues, leaves this pass's loop over the
     * remaining modules.
     */
    @Override
    public void reload() {
        // Valid only because NMCacheManager reloads Values before Commands in every pass.
        CachedValues cachedValues = getNetworkManagerBridge().getCacheManager().getCachedValues();
        // This runs on every pass, so each enabled command is registered again with a new command
        // object each time. Turning a flag off does not remove a command that was registered
        // earlier in this method.
        if (cachedValues.getBoolean("module_punishments"))
            getNetworkManagerBridge().registerCommand("punishmentsgui", new PunishmentsGUICommand(getNetworkManagerBridge(), "punishmentsgui"));
        if (cachedValues.getBoolean("module_reports"))
            getNetworkManagerBridge().registerCommand("reportsgui", new ReportsGUICommand(getNetworkManagerBridge(), "reportsgui"));
        if (cachedValues.getBoolean("module_lookup"))
            getNetworkManagerBridge().registerCommand("lookupgui", new LookupGUICommand(getNetworkManagerBridge(), "lookupgui"));
        // Here the command gets the two further strings "mem" and "memory" after its name.
        if (cachedValues.getBoolean("module_tps"))
            getNetworkManagerBridge().registerCommand("tps", new TPSCommand(getNetworkManagerBridge(), "tps", "mem", "memory"));
        if (cachedValues.getBoolean("module_tickets"))
            getNetworkManagerBridge().registerCommand("ticketsgui", new TicketsGUICommand(getNetworkManagerBridge(), "ticketsgui"));
        // TagsCommand is built without a name string, so the command's name comes from its own
        // class; "tags" is only the fallback prefix given to the command map.
        if (cachedValues.getBoolean("module_tags"))
            getNetworkManagerBridge().registerCommand("tags", new TagsCommand(getNetworkManagerBridge()));
        // Registered only when module_help_command is true.
        if (cachedValues.getBoolean("module_help_command"))
            getNetworkManagerBridge().registerCommand("help", new HelpCommand(getNetworkManagerBridge()));
        if (cachedValues.getBoolean("module_servermanager"))
            getNetworkManagerBridge().registerCommand("lobbyselector", new LobbySelectorGUICommand(getNetworkManagerBridge(), "lobbyselector"));
        //Registered regardless of module settings
        getNetworkManagerBridge().registerCommand("playtimegui", new PlaytimeGUICommand(getNetworkManagerBridge(), "playtimegui"));
        getNetworkManagerBridge().registerCommand("chatcolorgui", new ChatColorGUICommand(getNetworkManagerBridge(), "chatcolorgui", "chatcolor", "cc"));
        // Like TagsCommand, NotifyStaffCommand takes no name string, so "notifystaff" is used only
        // as the fallback prefix.
        getNetworkManagerBridge().registerCommand("notifystaff", new NotifyStaffCommand(getNetworkManagerBridge()));
    }

	private NetworkManagerBridge getNetworkManagerBridge() {
		return networkManagerBridge;
	}
    
}
