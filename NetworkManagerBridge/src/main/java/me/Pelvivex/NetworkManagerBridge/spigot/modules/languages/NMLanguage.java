/*
 * Immutable pair of a language id and its display name. The constructor sets both final fields
 * once, and the two getters return them unchanged with no checks or conversion.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.modules.languages;

import me.Pelvivex.NetworkManagerBridgeAPI.modules.languages.Language;

public class NMLanguage implements Language {
    private final Integer langId;
    private final String name;

    public NMLanguage(Integer lang_id, String name) {
        this.langId = lang_id;
        this.name = name;
    }

    /*
    Get the language id
     */
    public Integer getLangId() {
        return this.langId;
    }

    /*
    Get the language name
     */
    public String getName() {
        return this.name;
    }
}
