/*
 * Colors and formats chat in two passes over the same event: a LOW-priority handler prefixes the
 * message with the sender's chat color, and a later default-priority handler applies the
 * configured chat format. A plain format becomes the event's format, while a JSON format makes the
 * handler cancel the event and broadcast the parsed components itself.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.listeners;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.player.NMPlayer;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;

import com.google.gson.JsonPrimitive;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {
    private final NetworkManagerBridge networkManagerBridge;

    public ChatListener(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    /**
     * LOW runs before onChat, so the color prefix added here is already in event.getMessage() when
     * the format is built.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onChatLow(AsyncPlayerChatEvent event){
        if(event.isCancelled()){
            return;
        }
        NMPlayer player = (NMPlayer) getNetworkManagerBridge().getPlayer(event.getPlayer().getUniqueId());
        // RESET means the player has no chosen color, so the message is left as typed.
        if(player.getChatColor() == ChatColor.RESET) {
            return;
        }

        String message = player.getChatColor() + event.getMessage();
        event.setMessage(message);
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event){
        if(event.isCancelled()) {
            return;
        }

        // Chat format is disabled exit now.
        if(!getNetworkManagerBridge().getConfigManager().isChatFormatEnabled()) {
            return;
        }

        // Is the configured chat format null?
        if(getNetworkManagerBridge().getConfigManager().getChatFormat() == null) {
            return;
        }

        NMPlayer player = (NMPlayer) getNetworkManagerBridge().getPlayer(event.getPlayer().getUniqueId());

        // Bukkit runs the format through String.format, so a literal percent sign must be doubled,
        // for example "50%" becomes "50%%".
        String message = event.getMessage().replaceAll("%", "%%");
        String chatFormat = getNetworkManagerBridge().getConfigManager().getChatFormat();

        if(Methods.isJsonValid(chatFormat)) {
            // Cancelling stops the normal broadcast; the loop below sends the rendered JSON to
            // every online player instead.
            event.setCancelled(true);
            // The message goes into a JSON string, so it is escaped as one (quotes stay text)
            String json = new JsonPrimitive(event.getMessage()).toString();
            // toString returns a quoted JSON literal, so the substring strips the outer quotes and
            // keeps only the escaped text for the format's string value.
            String format = format(player, chatFormat, json.substring(1, json.length() - 1));

            for (Player onlinePlayer : getNetworkManagerBridge().getServer().getOnlinePlayers()) {
                onlinePlayer.spigot().sendMessage(ComponentSerializer.parse(format));
            }

        } else {
            String format = format(player, chatFormat, message);

            event.setFormat(format);
        }
    }

    /**
     * Only with the chatcolors permission is %message% replaced before Methods.Placeholder runs,
     * so the message text goes through it too. Otherwise color codes are stripped, which also
     * removes onChatLow's prefix, and the message is inserted after placeholders are resolved,
     * with the chat color added back unless it is RESET.
     */
    private String format(NMPlayer player, String chatFormat, String message) {
        if(player.hasPermission("networkmanager.chatcolors")) {
            chatFormat = Methods.Placeholder(player, chatFormat.replace("%message%", message));
        } else if(player.getChatColor() != ChatColor.RESET) {
            chatFormat = Methods.Placeholder(player, chatFormat).replace("%message%", player.getChatColor() + ChatColor.stripColor(message));
        } else {
            chatFormat = Methods.Placeholder(player, chatFormat).replace("%message%", ChatColor.stripColor(message));
        }
        return chatFormat;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
