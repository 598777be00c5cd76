package me.Pelvivex.NetworkManagerBridgeAPI.modules.languages;

/**
 * The message of one variable in one language.
 */
public interface LanguageMessage {

    Integer getLangId();

    String getVariable();

    String getMessage();

}
