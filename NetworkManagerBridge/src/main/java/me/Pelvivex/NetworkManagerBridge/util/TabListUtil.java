/*
 * Keeps a map from names to tab-list group settings. Each entry is an immutable ConfigGroup
 * holding a prefix, a suffix, a position and a Mode, and the map starts empty.
 */
package me.Pelvivex.NetworkManagerBridge.util;

import java.util.HashMap;
import java.util.Map;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

public class TabListUtil {

    private NetworkManagerBridge networkManagerBridge;
    private Map<String, ConfigGroup> groupMap;

    public TabListUtil(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
        // Each instance gets its own HashMap, so separate TabListUtil objects never share group
        // entries.
        this.groupMap = new HashMap<>();
    }

    private enum Mode {
        FALSE, PREFIX, SUFFIX, BOTH;
    }

    /**
     * All fields are final and are set only in the constructor, so a ConfigGroup cannot change
     * after it is created.
     */
    private class ConfigGroup {

        final String prefix;
        final String suffix;
        final int position;
        final Mode mode;

        ConfigGroup(String prefix, String suffix, int position, Mode mode) {
            this.prefix = prefix;
            this.suffix = suffix;
            this.position = position;
            this.mode = mode;
        }

        String getPrefix() {
            return this.prefix;
        }

        String getSuffix() {
            return this.suffix;
        }

        int getPosition() {
            return this.position;
        }

        Mode getMode() {
            return this.mode;
        }
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return this.networkManagerBridge;
    }
}
