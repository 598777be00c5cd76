/*
 * Contract for computing the text that replaces one placeholder.
 */
package me.Pelvivex.NetworkManagerBridge.placeholders;

public abstract class PlaceHolderReplaceEventHandler {
    public abstract String getReplace(PlaceHolderReplaceEvent event);
}
