/*
 * Checked exception declared by the CachedLanguages message lookups.
 */
package me.Pelvivex.NetworkManagerBridgeAPI.exceptions;

public class LanguageMessageNotFoundException extends Exception {

    public LanguageMessageNotFoundException(String message) {
        super(message);
    }

}
