/*
 * Lists three server modes: online, offline and mixed.
 */
package me.Pelvivex.NetworkManagerBridgeAPI;

public enum ServerMode {

    ONLINE, OFFLINE, MIXED;
}
