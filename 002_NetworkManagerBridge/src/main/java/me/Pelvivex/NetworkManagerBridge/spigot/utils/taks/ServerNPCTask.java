package me.Pelvivex.NetworkManagerBridge.spigot.utils.taks;

import java.util.HashMap;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.npc.ServerNPC;

import net.citizensnpcs.api.npc.NPC;

public class ServerNPCTask implements Runnable {

	private final NetworkManagerBridge networkManagerBridge;

	public ServerNPCTask(NetworkManagerBridge networkManagerBridge) {
		this.networkManagerBridge = networkManagerBridge;
	}

	@Override
	public void run() {
		if (getNetworkManagerBridge().getJsonFileManager().getServerNPCsJson().isEmpty())
			return;

		HashMap<Integer, ServerNPC> serverNPCs = getNetworkManagerBridge().getJsonFileManager().getServerNPCsJson().getServerNPCs();
		serverNPCs.forEach((key, value) -> {
			if (value.getNpcName() != null) {
				NPC npc = getNetworkManagerBridge().getPluginHookManager().getCitizensHook().getCitizens().getNPCRegistry().getById(key);
				if (npc == null) {
					getNetworkManagerBridge().debug("&c|  &7NPC with ID: &c" + key + "&7 does not exist.");
					return;
				}
				npc.setName(getNetworkManagerBridge().format(value.getNpcName()).replaceAll("%server%", value.getServerName()).replaceAll("%playercount%", String.valueOf(getNetworkManagerBridge().getBungeeUtils().getPlayerCount(value.getServerName()))));
			}
		});

		getNetworkManagerBridge().debug("&c|  &7Executed the ServerNPCTask!");
	}

	private NetworkManagerBridge getNetworkManagerBridge() {
		return networkManagerBridge;
	}
}
