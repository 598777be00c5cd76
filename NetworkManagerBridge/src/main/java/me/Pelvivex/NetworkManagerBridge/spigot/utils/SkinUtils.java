/*
 * Fetches a player's signed skin data from the Mojang session server on a background task and
 * stores each successful result in a static map keyed by UUID. The task yields {texture,
 * signature}, or null when the parser returns null or an I/O error occurs. getSkinTexture only
 * writes the map and never reads it; other code reads it through getCachedSkinTextures.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import bolts.Task;
import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

public class SkinUtils {

    private static final HashMap<UUID, String[]> cachedSkinTextures = new HashMap<>();

    @SuppressWarnings("deprecation")
    public static Task<String[]> getSkinTexture(UUID uuid) {
        NetworkManagerBridge.getInstance().debug("&c|  &7Loading SkinTexture for player: &c" + uuid);
        return Task.callInBackground (() -> {
            try {
                // The session server takes the UUID without dashes, and unsigned=false makes it
                // include the signature next to the texture value.
                URL url = new URL("https://sessionserver.mojang.com/session/minecraft/profile/" + uuid.toString().replace("-", "") + "?unsigned=false");
                InputStreamReader reader = new InputStreamReader(url.openStream());
                JsonElement json = new JsonParser().parse(reader);
                if (json == null) {
                    reader.close();
                    return null;
                }

                // Only the first entry of the properties array is read; its value and signature
                // become result[0] and result[1].
                JsonObject textureProperty = json.getAsJsonObject().get("properties").getAsJsonArray().get(0).getAsJsonObject();

                reader.close();

                String texture = textureProperty.get("value").getAsString();
                String signature = textureProperty.get("signature").getAsString();

                String[] result = { texture, signature };
                // The map is written only on success, so failed lookups leave no entry.
                cachedSkinTextures.put(uuid, result);
                return result;
            } catch (IOException ex) {
                System.err.println("Could not get skin data from session servers!");
                ex.printStackTrace();
                return null;
            }
        });
    }

    public static HashMap<UUID, String[]> getCachedSkinTextures() {
        return SkinUtils.cachedSkinTextures;
    }

}
