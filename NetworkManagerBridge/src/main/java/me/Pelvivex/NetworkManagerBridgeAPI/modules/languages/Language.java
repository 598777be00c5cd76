package me.Pelvivex.NetworkManagerBridgeAPI.modules.languages;

/**
 * A language of nm_languages.
 */
public interface Language {

    Integer getLangId();

    String getName();

}
