/*
 * Holds languages and their messages loaded from MySQL, plus messages that other plugins register
 * through the API, and answers lookups by name, id and variable. reload() refills the two
 * database-backed lists, while addLanguage and addLanguageMessage change the in-memory collections
 * directly. Lookups scan linearly and pass any matching message through the bridge's format()
 * before returning it. Database-backed lookups throw a not-found exception on a miss, whereas the
 * API lookups return null. Most methods synchronize on this module, so a reload and a lookup do
 * not interleave, but the plain getters return the live collections without locking.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.cache.modules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.languages.NMLanguage;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.languages.NMLanguageMessage;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedLanguages;
import me.Pelvivex.NetworkManagerBridgeAPI.exceptions.LanguageMessageNotFoundException;
import me.Pelvivex.NetworkManagerBridgeAPI.exceptions.LanguageNotFoundException;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.languages.Language;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.languages.LanguageMessage;

import org.bukkit.plugin.Plugin;

public class NMCachedLanguages extends CacheModule implements CachedLanguages {

    private final NetworkManagerBridge networkManagerBridge;
    /**
     * Filled by reload() and addLanguage(). It starts empty, so the lookups throw until the first
     * reload has run.
     */
    private List<Language> languages;
    private List<LanguageMessage> languageMessages;
    /**
     * Keyed by plugin, so each plugin holds a single message here; a second addLanguageMessage for
     * the same plugin replaces the first.
     */
    private HashMap<Plugin, LanguageMessage> languageMessagesAPI;

    public NMCachedLanguages(NetworkManagerBridge networkManagerBridge) {
        super("Languages");
        this.networkManagerBridge = networkManagerBridge;
        languages = new ArrayList<>();
        languageMessages = new ArrayList<>();
        languageMessagesAPI = new HashMap<>();
    }

    @Override
    public synchronized void reload() throws SQLException {

        // A copy of the current list is taken, the fresh rows are appended, and then every element
        // equal to anything in the copy is removed. Which entries remain therefore depends on how
        // the Language types define equals.
        ArrayList<Language> oldlanguages = new ArrayList<>(languages);
        try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT id, name FROM nm_languages")) {
            // The ResultSet is not declared in the try header; JDBC closes it together with its
            // statement.
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                languages.add(new NMLanguage(rs.getInt("id"), rs.getString("name")));
            }
        }
        languages.removeAll(oldlanguages);

        // The same copy, append and remove sequence as for languages, applied to the message rows.
        ArrayList<LanguageMessage> oldlanguagemessages = new ArrayList<>(languageMessages);
        try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT language_id, variable, message FROM nm_language_messages")) {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                languageMessages.add(new NMLanguageMessage(rs.getInt("language_id"), rs.getString("variable"), rs.getString("message")));
            }
        }
        languageMessages.removeAll(oldlanguagemessages);
    }

    @Override
    public synchronized Language getLanguage(String name) throws LanguageNotFoundException {
        // The name match ignores case, and the first match in list order is returned.
        for (Language language : getLanguages()) {
            if (language.getName().equalsIgnoreCase(name))
                return language;
        }
        throw new LanguageNotFoundException("The language with name: " + name + " does not seem to exist");
    }

    @Override
    public synchronized Language getLanguage(Integer id) throws LanguageNotFoundException {
        for (Language language : getLanguages()) {
            // Compares the boxed ids with equals, so a null id argument matches nothing and ends
            // in the exception.
            if (language.getLangId().equals(id))
                return language;
        }
        throw new LanguageNotFoundException("The language with ID: " + id + " does not seem to exist");
    }

    @Override
    public synchronized String getMessage(String variable) throws LanguageMessageNotFoundException {
        for (LanguageMessage languageMessage : getLanguageMessages()) {
            // Only messages whose language id is 1 are searched, and the variable must match
            // exactly, including case. Any other language needs the two-argument form.
            if (languageMessage.getLangId().equals(1))
                if (languageMessage.getVariable().equals(variable))
                    return getNetworkManagerBridge().format(languageMessage.getMessage());
        }
        throw new LanguageMessageNotFoundException("The language with variable: " + variable + " does not seem to exist");
    }

    @Override
    public synchronized String getMessage(Integer id, String variable) throws LanguageMessageNotFoundException {
        for (LanguageMessage languageMessage : getLanguageMessages()) {
            if (languageMessage.getLangId().equals(id))
                if (languageMessage.getVariable().equals(variable))
                    return getNetworkManagerBridge().format(languageMessage.getMessage());
        }
        throw new LanguageMessageNotFoundException("The language with variable: " + variable + " and LanguageID: " + id + " does not seem to exist");
    }

    @Override
    public synchronized String getAPIMessage(Plugin plugin, String variable) {
        // Iterates the whole map instead of getting by key, then filters on language id 1 and an
        // exact variable match. A null result means no registered message matched.
        for (Map.Entry<Plugin, LanguageMessage> languageMessage : getLanguageMessagesAPI().entrySet()) {
            if (languageMessage.getKey().equals(plugin))
                if (languageMessage.getValue().getLangId().equals(1))
                    if (languageMessage.getValue().getVariable().equals(variable))
                        return getNetworkManagerBridge().format(languageMessage.getValue().getMessage());
        }
        return null;
    }

    @Override
    public synchronized String getAPIMessage(Plugin plugin, Integer lang_id, String variable) {
        // Same scan as above but with the caller's language id. For example, plugin P registered
        // for id 2 with variable "x" is found by (P, 2, "x") but not by (P, 1, "x").
        for (Map.Entry<Plugin, LanguageMessage> languageMessage : getLanguageMessagesAPI().entrySet()) {
            if (languageMessage.getKey().equals(plugin))
                if (languageMessage.getValue().getLangId().equals(lang_id))
                    if (languageMessage.getValue().getVariable().equals(variable))
                        return getNetworkManagerBridge().format(languageMessage.getValue().getMessage());
        }
        return null;
    }

    @Override
    public synchronized void addLanguage(Language language) {
        // Appended to the live list. A later reload() removes every entry equal to one held before
        // it ran, so this addition does not outlast that reload.
        getLanguages().add(language);
    }

    @Override
    public synchronized void addLanguageMessage(Plugin plugin, LanguageMessage languageMessage) {
        getLanguageMessagesAPI().put(plugin, languageMessage);
    }

    @Override
    public List<Language> getLanguages() {
        // Not synchronized, and returns the live list, so changes made through it alter the cache
        // directly.
        return languages;
    }

    @Override
    public List<LanguageMessage> getLanguageMessages() {
        return languageMessages;
    }

    @Override
    public HashMap<Plugin, LanguageMessage> getLanguageMessagesAPI() {
        return languageMessagesAPI;
    }

	private NetworkManagerBridge getNetworkManagerBridge() {
		return networkManagerBridge;
	}
    
}
