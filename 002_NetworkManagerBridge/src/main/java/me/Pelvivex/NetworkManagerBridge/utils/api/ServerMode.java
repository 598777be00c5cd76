package me.Pelvivex.NetworkManagerBridge.utils.api;

/**
 * Reordering these constants changes their ordinal() values.
 */
public enum ServerMode {

    ONLINE, OFFLINE, MIXED;
}
