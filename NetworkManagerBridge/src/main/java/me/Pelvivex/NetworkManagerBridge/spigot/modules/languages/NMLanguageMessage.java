/*
 * Immutable record of one translated message: the language id it belongs to, a variable name, and
 * the message text. All three final fields are set once in the constructor and are only read back
 * through the getters.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.modules.languages;

import me.Pelvivex.NetworkManagerBridgeAPI.modules.languages.LanguageMessage;

public class NMLanguageMessage implements LanguageMessage {
    private final Integer langId;
    private final String variable;
    private final String message;

    /**
     * No argument is checked, so null ids or strings are stored and returned exactly as given.
     */
    public NMLanguageMessage(Integer langId, String variable, String message) {
        this.langId = langId;
        this.variable = variable;
        this.message = message;
    }

    /*
    Get the language id
     */
    public Integer getLangId() {
        return this.langId;
    }

    /*
    Get the language variable name
     */
    public String getVariable() {
        return this.variable;
    }

    /*
    Get the language message
     */
    public String getMessage() {
        return this.message;
    }
}
