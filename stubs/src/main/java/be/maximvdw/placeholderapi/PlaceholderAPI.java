// Stand-in for MVdWPlaceholderAPI: placeholders registered by name, replaced as {name} in a text for a player.
package be.maximvdw.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PlaceholderAPI {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)}");
    private static final Map<String, PlaceholderReplacer> replacers = new ConcurrentHashMap<>();

    /**
     * Registers a replacer for one placeholder name (case-insensitive); false when the name is taken.
     */
    public static boolean registerPlaceholder(Plugin plugin, String placeholder, PlaceholderReplacer replacer) {
        return replacers.putIfAbsent(placeholder.toLowerCase(), replacer) == null;
    }

    /**
     * Drops every registered placeholder (the plug-in is disabled; its users register again when enabled).
     */
    static void unregisterAll() {
        replacers.clear();
    }

    /**
     * Each {name} with a registered replacer becomes the replacer's answer for the player; others,
     * and those answered with null, stay as written.
     */
    public static String replacePlaceholders(Player player, String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            PlaceholderReplacer replacer = replacers.get(matcher.group(1).toLowerCase());
            String value = replacer == null ? null : replacer.onPlaceholderReplace(new PlaceholderReplaceEvent(player, matcher.group(1)));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
