package me.Pelvivex.NetworkManagerBridge.spigot.utils.mojang;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up the online-mode UUID of a player name at Mojang. Found UUIDs are kept, so asking again
 * for the same name does not call Mojang again.
 */
public class UUIDFetcher {

    private static final String PROFILE_URL = "https://api.mojang.com/users/profiles/minecraft/";
    private static final Map<String, UUID> CACHE = new ConcurrentHashMap<>();

    /**
     * Returns null when Mojang knows no player of that name. Connection failures are thrown.
     */
    public static UUID getUUID(String name) throws IOException {
        UUID cached = CACHE.get(name.toLowerCase());
        if (cached != null) {
            return cached;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(PROFILE_URL + name).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                JsonObject profile = new JsonParser().parse(reader).getAsJsonObject();
                // The id comes without dashes: 8-4-4-4-12 hex digits.
                String id = profile.get("id").getAsString();
                UUID uuid = UUID.fromString(id.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
                CACHE.put(name.toLowerCase(), uuid);
                return uuid;
            }
        } finally {
            connection.disconnect();
        }
    }
}
