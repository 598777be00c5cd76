/*
 * Defines a two-method contract: loading a pack and reporting whether it is enabled.
 */
package me.Pelvivex.NetworkManagerBridge.placeholders;

public interface PlaceHolderPack {
	public void loadPack();
	public boolean isEnabled();
}
