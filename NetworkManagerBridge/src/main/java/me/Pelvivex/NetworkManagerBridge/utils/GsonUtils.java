package me.Pelvivex.NetworkManagerBridge.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import me.Pelvivex.NetworkManagerBridge.spigot.modules.servers.NMServer;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.servers.Server;

/**
 * A Gson that reads the Server interface as NMServer, for example in a
 * LinkedHashMap&lt;String, Server&gt;.
 */
public class GsonUtils {

    private final Gson gson;

    public GsonUtils() {
        this.gson = new GsonBuilder()
                .registerTypeAdapter(Server.class, (JsonDeserializer<Server>) (json, type, context) -> context.deserialize(json, NMServer.class))
                .create();
    }

    public Gson getGson() {
        return gson;
    }
}
