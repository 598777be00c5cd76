package me.Pelvivex.NetworkManagerBridge.spigot.utils;

import net.md_5.bungee.api.ChatColor;

/**
 * Gives every letter of a text the next colour of the rainbow; spaces keep no colour of their own.
 */
public class RainbowText {

    private static final ChatColor[] COLORS = {ChatColor.RED, ChatColor.GOLD, ChatColor.YELLOW, ChatColor.GREEN, ChatColor.AQUA, ChatColor.BLUE, ChatColor.LIGHT_PURPLE};

    private final String text;

    public RainbowText(String text) {
        this.text = text;
    }

    public String getText() {
        StringBuilder sb = new StringBuilder();
        int color = 0;
        for (char c : text.toCharArray()) {
            if (!Character.isWhitespace(c)) {
                sb.append(COLORS[color++ % COLORS.length]);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
