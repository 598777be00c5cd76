package me.Pelvivex.NetworkManagerBridge.spigot.cache.modules;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.CacheModule;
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
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;

/**
 * Registers commands according to the cached "module_*" flags. Because it runs on every cache
 * pass, it registers them again each time.
 */
public class CachedCommands extends CacheModule {

	private final NetworkManagerBridge networkManagerBridge;
	
	
	public CachedCommands(NetworkManagerBridge networkManagerBridge) {
		super("Commands");
		this.networkManagerBridge = networkManagerBridge;
	}
	
	
	@Override
	public void reload() {
    // The values used here come from the same reload pass, which is why Values is placed before
    // Commands in init().
    CachedValues cachedValues = getNetworkManagerBridge().getCacheManager().getCachedValues();
		
		// A command is enabled only when its flag is "1". Any other value skips it. Nothing here
		// unregisters a command when its flag is later switched off.
		if (cachedValues.getObject("module_punishments").toString().equalsIgnoreCase("1")) {
			getNetworkManagerBridge().registerCommand("punishmentsgui", new PunishmentsGUICommand(getNetworkManagerBridge(), "punishmentsgui"));
		}
    
		if (cachedValues.getObject("module_reports").toString().equalsIgnoreCase("1"))
			getNetworkManagerBridge().registerCommand("reportsgui", new ReportsGUICommand(getNetworkManagerBridge(), "reportsgui"));

		if (cachedValues.getObject("module_lookup").toString().equalsIgnoreCase("1"))
			getNetworkManagerBridge().registerCommand("lookupgui", new LookupGUICommand(getNetworkManagerBridge(), "lookupgui"));

		if (cachedValues.getObject("module_tps").toString().equalsIgnoreCase("1"))
			getNetworkManagerBridge().registerCommand("tps", new TPSCommand(getNetworkManagerBridge(), "tps"));

		if (cachedValues.getObject("module_tickets").toString().equalsIgnoreCase("1"))
			getNetworkManagerBridge().registerCommand("ticketsgui", new TicketsGUICommand(getNetworkManagerBridge(), "ticketsgui"));
    
    if (cachedValues.getObject("module_tags").toString().equalsIgnoreCase("1"))
			getNetworkManagerBridge().registerCommand("tags", new TagsCommand(getNetworkManagerBridge()));

		if (cachedValues.getObject("module_help_command").toString().equalsIgnoreCase("1")) {
			// Help is the one command that goes through registerNewCommand instead of
			// registerCommand.
			getNetworkManagerBridge().registerNewCommand("help", new HelpCommand(getNetworkManagerBridge()));
		}
		if (cachedValues.getObject("module_servermanager").toString().equalsIgnoreCase("1")) {
			getNetworkManagerBridge().registerCommand("lobbyselector", new LobbySelectorGUICommand(getNetworkManagerBridge(), "lobbyselector"));
		}

		// These three commands are registered every pass, whatever the flags say.
		getNetworkManagerBridge().registerCommand("playtimegui", new PlaytimeGUICommand(getNetworkManagerBridge(), "playtimegui"));
		getNetworkManagerBridge().registerCommand("chatcolorgui", new ChatColorGUICommand(getNetworkManagerBridge()));
		getNetworkManagerBridge().registerCommand("notifystaff", new NotifyStaffCommand(getNetworkManagerBridge()));
	}
	
	

	private NetworkManagerBridge getNetworkManagerBridge() {
		return this.networkManagerBridge;
	}
}
