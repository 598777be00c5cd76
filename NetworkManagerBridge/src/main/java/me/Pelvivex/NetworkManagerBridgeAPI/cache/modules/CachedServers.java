package me.Pelvivex.NetworkManagerBridgeAPI.cache.modules;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import me.Pelvivex.NetworkManagerBridgeAPI.modules.servers.Server;

/**
 * The servers of the network, keyed by server name.
 */
public interface CachedServers {

    LinkedHashMap<String, Server> getServers();

    Server getServer(String servername);

    ArrayList<Server> getLobbies();

    ArrayList<Server> getOnlineLobbies();

}
