/*
 * Holds per-group tab list settings (prefix, suffix, position and mode) in a map keyed by group
 * name, tied to the plugin instance given at construction. ConfigGroup is an immutable value
 * holder, and Mode lists the four modes a group can carry.
 */
package me.Pelvivex.NetworkManagerBridge.utils;

import java.util.HashMap;
import java.util.Map;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

public class TabListUtil {

    private NetworkManagerBridge networkManagerBridge;
    /**
     * Starts empty in the constructor and is keyed by group name as a String.
     */
    private Map<String, ConfigGroup> groupMap;

    public TabListUtil(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
        groupMap = new HashMap<String, ConfigGroup>();
    }

    /**
     * Not static, so each instance is bound to an enclosing TabListUtil. All four fields are final
     * and set only in the constructor.
     */
    private class ConfigGroup {

        private final String prefix;

        private final String suffix;

        private final int    position;

        private final Mode   mode;

        ConfigGroup(final String prefix, final String suffix, final int position, final Mode mode) {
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

    /**
     * One of these four constants is stored in each ConfigGroup's mode field.
     */
    private static enum Mode {
        FALSE, PREFIX, SUFFIX, BOTH;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
