package me.Pelvivex.NetworkManagerBridge.spigot.cache.modules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.languages.NMLanguage;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.languages.NMLanguageMessage;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedLanguages;
import me.Pelvivex.NetworkManagerBridgeAPI.exceptions.LanguageMessageNotFoundException;
import me.Pelvivex.NetworkManagerBridgeAPI.exceptions.LanguageNotFoundException;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.languages.Language;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.languages.LanguageMessage;

import org.bukkit.plugin.Plugin;

/**
 * Language rows and their messages are loaded from the database. Messages added by plugins are
 * kept in a separate map, which reload never touches.
 */
public class NMCachedLanguages extends CacheModule implements CachedLanguages {

    private final NetworkManagerBridge networkManagerBridge;
    private final ArrayList<Language> languages;
    private final ArrayList<LanguageMessage> languageMessages;

    private final HashMap<Plugin, LanguageMessage> languageMessagesAPI;

    public NMCachedLanguages(NetworkManagerBridge networkManagerBridge) {
        super("Languages");
        this.networkManagerBridge = networkManagerBridge;
        languages = new ArrayList<>();
        languageMessages = new ArrayList<>();

        languageMessagesAPI = new HashMap<>();
    }

    @Override
    public synchronized void reload() throws SQLException {
        // Load the fresh rows, then drop the entries from before this reload
        ArrayList<Language> oldlanguages = new ArrayList<>(languages);
        // If either query throws, its removeAll is skipped. That list then keeps the old entries
        // alongside the new rows read so far.
        try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT id, name FROM nm_languages")) {
            // Closing the statement also closes this ResultSet.
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                languages.add(new NMLanguage(rs.getInt("id"), rs.getString("name")));
            }
        }
        languages.removeAll(oldlanguages);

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
    public Language getLanguage(String name) throws LanguageNotFoundException {
        for (Language language : getLanguages()) {
            if (language.getName().equalsIgnoreCase(name))
                return language;
        }

        throw new LanguageNotFoundException("The language with name: " + name + " does not seem to exist");
    }

    @Override
    public Language getLanguage(Integer id) throws LanguageNotFoundException {
        for (Language language : getLanguages()) {
            if (language.getLang_id().equals(id))
                return language;
        }

        throw new LanguageNotFoundException("The language with ID: " + id + " does not seem to exist");
    }

    @Override
    public synchronized String getMessage(String variable) throws LanguageMessageNotFoundException {
        for (LanguageMessage languageMessage : getLanguageMessages()) {
            if (languageMessage.getLang_id().equals(1) && languageMessage.getVariable().equals(variable))
                return getNetworkManagerBridge().format(languageMessage.getMessage());
        }

        throw new LanguageMessageNotFoundException("The language with variable: " + variable + " does not seem to exist");
    }

    @Override
    public synchronized String getMessage(Integer id, String variable) throws LanguageMessageNotFoundException {
        for (LanguageMessage languageMessage : getLanguageMessages()) {
            if (languageMessage.getLang_id().equals(id) && languageMessage.getVariable().equals(variable))
                return getNetworkManagerBridge().format(languageMessage.getMessage());
        }

        throw new LanguageMessageNotFoundException("The language with variable: " + variable + " and LanguageID: " + id + " does not seem to exist");
    }

    @Override
    public synchronized String getAPIMessage(Plugin plugin, String variable) {
        // The map holds one message per plugin, so at most one entry can match a given plugin.
        for (Map.Entry<Plugin, LanguageMessage> languageMessage : getLanguageMessagesAPI().entrySet()) {
            if (languageMessage.getKey().equals(plugin) && languageMessage.getValue().getLang_id().equals(1) && languageMessage.getValue().getVariable().equals(variable))
                return getNetworkManagerBridge().format(languageMessage.getValue().getMessage());
        }
        return null;
    }

    @Override
    public synchronized String getAPIMessage(Plugin plugin, Integer lang_id, String variable) {
        for (Map.Entry<Plugin, LanguageMessage> languageMessage : getLanguageMessagesAPI().entrySet()) {
            if (languageMessage.getKey().equals(plugin) && languageMessage.getValue().getLang_id().equals(lang_id) && languageMessage.getValue().getVariable().equals(variable))
                return getNetworkManagerBridge().format(languageMessage.getValue().getMessage());
        }
        return null;
    }

    @Override
    public void addLanguage(Language language) {
        getLanguages().add(language);
    }

    @Override
    public void addLanguageMessage(Plugin plugin, LanguageMessage languageMessage) {
        getLanguageMessagesAPI().put(plugin, languageMessage);
    }

    @Override
    public ArrayList<Language> getLanguages() {
        return languages;
    }

    @Override
    public ArrayList<LanguageMessage> getLanguageMessages() {
        return languageMessages;
    }

    @Override
    public HashMap<Plugin, LanguageMessage> getLanguageMessagesAPI() {
        return languageMessagesAPI;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return this.networkManagerBridge;
    }
}
