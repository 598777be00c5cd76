/*
 * Enum of the three server modes: online, offline and mixed.
 */
package me.Pelvivex.NetworkManagerBridge.utils;

public enum ServerMode {
	/**
	 * Declaration order fixes ordinals: ONLINE 0, OFFLINE 1, MIXED 2.
	 */
	ONLINE, OFFLINE, MIXED;
}
