/*
 * Declares the services the bridge offers on a server platform: message lookup by key, with or
 * without a language id, text formatting and debug output, and sending plain text or BaseComponent
 * arrays to a sender given by name or as a CommandSender. It also covers console output at three
 * levels, Bukkit event, listener and command registration, the online player count, and access to
 * the cache manager, permission manager, scheduler and server mode.
 */
package me.Pelvivex.NetworkManagerBridgeAPI;

import java.io.File;

import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheManager;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/**
 * What the bridge offers on every server platform it runs on.
 */
public interface NetworkManagerPlugin {

    String getMessage(String key);

    String getMessage(Integer lang_id, String key);

    void debug(String message);

    String format(String message);

    void msg(String sender, String message);

    void msg(String sender, BaseComponent[] message);

    void msg(CommandSender sender, String message);

    void msg(CommandSender sender, BaseComponent[] message);

    void callEvent(Event event);

    File getNetworkManagerFolder();

    void sendInfo(String message);

    void sendWarning(String message);

    void sendError(String message);

    void registerListeners(Listener... listeners);

    void registerListener(Listener listener);

    void registerCommand(String command, BukkitCommand bukkitCommand);

    Integer getOnlinePlayersCount();

    CacheManager getCacheManager();

    PermissionManager getPermissionManager();

    Scheduler getScheduler();

    ServerMode getServerMode();

}
