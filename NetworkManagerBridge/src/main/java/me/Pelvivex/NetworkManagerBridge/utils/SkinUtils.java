/*
 * Looks up a player's signed skin texture on the Mojang session server and keeps each result in a
 * static map keyed by UUID. The cache is written on every successful lookup, but getSkinTexture
 * never reads it, so each call goes to the network again.
 */
package me.Pelvivex.NetworkManagerBridge.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

public class SkinUtils {

    /**
     * Shared by every caller. A later lookup for the same UUID replaces the earlier pair.
     */
    private static HashMap<UUID, String[]> cachedSkinTextures = new HashMap<UUID, String[]>();

    /**
     * Fetches the signed skin texture for a UUID from the Mojang session server. Returns {value,
     * signature} and caches it, or null when the body is empty or the request fails with an
     * IOException.
     */
    public static String[] getSkinTexture(UUID uuid) {
        try {
            // The session server wants the UUID without dashes, and unsigned=false asks for the
            // signature along with the value.
            URL url = new URL("https://sessionserver.mojang.com/session/minecraft/profile/"
                    + uuid.toString().replace("-", "") + "?unsigned=false");
            InputStreamReader reader = new InputStreamReader(url.openStream());
            final JsonElement property = new JsonParser().parse(reader);
            if (property == null || property.isJsonNull()) {
                reader.close();
                return null;
            }
            final JsonObject object = property.getAsJsonObject();
            // Only the first entry of "properties" is used. A missing key or an empty array throws
            // an unchecked exception, which the IOException handler does not catch.
            final JsonArray properties = object.get("properties").getAsJsonArray();
            final JsonObject propertiesObject = properties.get(0).getAsJsonObject();
            reader.close();
            final String value = propertiesObject.get("value").getAsString();
            final String signature = propertiesObject.get("signature").getAsString();
            String[] result = {value, signature};
            cachedSkinTextures.put(uuid, result);
            return result;
        } catch (IOException ex) {
            System.err.println("Could not get skin data from session servers!");
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the live map itself, so changes made by callers affect the shared cache.
     */
    public static HashMap<UUID, String[]> getCachedSkinTextures() {
        return cachedSkinTextures;
    }
}
