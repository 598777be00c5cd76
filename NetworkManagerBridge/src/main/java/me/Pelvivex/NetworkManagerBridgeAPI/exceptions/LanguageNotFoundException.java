/*
 * Checked exception declared by CachedLanguages.getLanguage lookups.
 */
package me.Pelvivex.NetworkManagerBridgeAPI.exceptions;

public class LanguageNotFoundException extends Exception {

    public LanguageNotFoundException(String message) {
        super(message);
    }

}
