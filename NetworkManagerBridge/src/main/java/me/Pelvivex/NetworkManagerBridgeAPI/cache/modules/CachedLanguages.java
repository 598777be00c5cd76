/*
 * Declares lookups over cached languages and their messages. A language can be found by name or
 * id, and a message by variable alone or with a language id; each of these lookups throws a
 * checked not-found exception when nothing matches. getAPIMessage and addLanguageMessage handle
 * messages tied to a Plugin, which getLanguageMessagesAPI exposes as a map from Plugin to
 * LanguageMessage.
 */
package me.Pelvivex.NetworkManagerBridgeAPI.cache.modules;

import java.util.HashMap;
import java.util.List;

import me.Pelvivex.NetworkManagerBridgeAPI.exceptions.LanguageMessageNotFoundException;
import me.Pelvivex.NetworkManagerBridgeAPI.exceptions.LanguageNotFoundException;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.languages.Language;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.languages.LanguageMessage;

import org.bukkit.plugin.Plugin;

/**
 * The languages of the network with their messages, and the messages other plug-ins add.
 */
public interface CachedLanguages {

    Language getLanguage(String name) throws LanguageNotFoundException;

    Language getLanguage(Integer id) throws LanguageNotFoundException;

    String getMessage(String variable) throws LanguageMessageNotFoundException;

    String getMessage(Integer id, String variable) throws LanguageMessageNotFoundException;

    String getAPIMessage(Plugin plugin, String variable);

    String getAPIMessage(Plugin plugin, Integer lang_id, String variable);

    void addLanguage(Language language);

    void addLanguageMessage(Plugin plugin, LanguageMessage languageMessage);

    List<Language> getLanguages();

    List<LanguageMessage> getLanguageMessages();

    HashMap<Plugin, LanguageMessage> getLanguageMessagesAPI();

}
