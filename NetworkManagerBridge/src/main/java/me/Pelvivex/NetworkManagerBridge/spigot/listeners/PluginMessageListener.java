/*
 * Handles plugin messages on two channels and ignores all others. A BungeeCord message carries a
 * subchannel name and then its payload; player counts and the server list are passed to the bungee
 * utilities. A NetworkManager message is one space-separated string. An "[execute]" message runs a
 * console command when it targets this server. An "[update]" message from another server reloads
 * caches or permission data, or patches one cached player field. Any exception while reading or
 * acting on a message is printed, and the message is dropped.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.listeners;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.NMCachedPlayer;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.NMCachedPunishment;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.NMCachedValues;

import org.bukkit.entity.Player;

public class PluginMessageListener implements org.bukkit.plugin.messaging.PluginMessageListener {
    private final NetworkManagerBridge networkManagerBridge;

    public PluginMessageListener(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        if(channel.equals("NetworkManager") || channel.equals("BungeeCord")) {
            // The data stream is closed by try-with-resources on every return path, including the
            // early returns inside the switch.
            try(DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
                if(channel.equals("BungeeCord")) {
                    // The first UTF string is the subchannel; subchannels other than these two are
                    // read and then ignored.
                    switch (in.readUTF()) {
                        case "PlayerCount": {
                            // The reads must follow the sender's write order: the server name
                            // first, then the count as a four-byte int.
                            String server = in.readUTF();
                            int count = in.readInt();
                            getNetworkManagerBridge().getBungeeUtils().receivePlayerCount(server, count);
                            return;
                        }
                        case "GetServers": {
                            // The server list arrives as one string, so for example "lobby,
                            // survival" becomes {"lobby", "survival"}.
                            String[] servers = in.readUTF().split(", ");
                            getNetworkManagerBridge().getBungeeUtils().setServers(servers);
                            return;
                        }
                    }
                } else {
                    String msg = in.readUTF();
                    // split always yields at least one element, so split[0] is safe; the length
                    // checks below guard split[1] and split[2].
                    String[] split = msg.split(" ");
                    String first = split[0];
                    if (first.equals("[execute]") && split.length >= 3) {
                        String server = split[1];
                        if (server.equals(getNetworkManagerBridge().getServerName())) {
                            // The limit of 3 keeps the command's own spaces, so "[execute] hub say
                            // hi there" runs "say hi there".
                            String command = msg.split(" ", 3)[2];
                            getNetworkManagerBridge().getServer().dispatchCommand(getNetworkManagerBridge().getServer().getConsoleSender(), command);
                        }
                    } else if (first.equals("[update]") && split.length >= 3) {
                        // The second token names the server that sent the update.
                        String server = split[1];
                        // Updates sent by this server itself are ignored
                        if (server.equals(getNetworkManagerBridge().getServerName())) {
                            return;
                        }

                        // These locals are shared across the cases below; uuid is assigned in more
                        // than one case, so it is not effectively final, and finalUUID carries its
                        // value into the lambda.
                        UUID uuid;
                        String nickname;
                        long lastlogin;
                        int tagid;
                        final UUID finalUUID;

                        // The casts require the cache manager to hold these concrete types; any
                        // other type throws ClassCastException, which the outer catch prints.
                        NMCachedValues cachedValues = (NMCachedValues) getNetworkManagerBridge().getCacheManager().getCachedValues();
                        NMCachedPlayer cachedPlayer = (NMCachedPlayer) getNetworkManagerBridge().getCacheManager().getCachedPlayer();
                        NMCachedPunishment cachedPunishment = (NMCachedPunishment) getNetworkManagerBridge().getCacheManager().getCachedPunishments();

                        // The third token selects what to refresh; an unknown kind does nothing.
                        switch (split[2]) {
                            case "cachedvalues":
                                cachedValues.reload();
                                getNetworkManagerBridge().debug(" \u00a7c|  \u00a77Received Reload Values message from server " + server + ".");
                                break;
                            case "cachedpermissions":
                                getNetworkManagerBridge().debug("\u00a7c|  \u00a77Received Reload Permissions message from server " + server + ".");
                                break;
                            case "cachedpunishments":
                                cachedPunishment.reload();
                                getNetworkManagerBridge().debug("\u00a7c|  \u00a77Received Reload Punishments message from server " + server + ".");
                                break;
                            case "permissiongroups":
                                getNetworkManagerBridge().getPermissionManager().reloadGroups();
                                getNetworkManagerBridge().getLogger().info("[NetworkManager] Reloaded all groups.");
                                break;
                            case "permissionplayers":
                                getNetworkManagerBridge().getPermissionManager().reloadPlayers();
                                getNetworkManagerBridge().getLogger().info("[NetworkManager] Reloaded all players.");
                                break;
                            case "permissionplayer":
                                // split[3] is read without a length check, so a message without a
                                // UUID throws here and ends up in the outer catch.
                                uuid = UUID.fromString(split[3]);
                                getNetworkManagerBridge().getPermissionManager().reloadPlayer(uuid);
                                getNetworkManagerBridge().getLogger().info("[NetworkManager] Reloaded permissionplayer: " + uuid.toString());
                                break;
                            case "cachedplayer":
                                uuid = UUID.fromString(split[3]);
                                // Exactly six tokens means a single-field patch, such as "[update]
                                // hub cachedplayer <uuid> nickname Bob". Any other length reloads
                                // the whole player.
                                if(split.length == 6) {
                                    if(split[4].equalsIgnoreCase("nickname")) {
                                        nickname = split[5];
                                        getNetworkManagerBridge().getPlayer(uuid).setNickName(nickname);
                                    } else if(split[4].equalsIgnoreCase("lastlogin")) {
                                        getNetworkManagerBridge().debug("&c|  &7Received a Player lastlogin reload notification: " + msg);
                                        // A non-numeric value throws NumberFormatException, so the
                                        // field stays unchanged.
                                        lastlogin = Long.parseLong(split[5]);
                                        getNetworkManagerBridge().getPlayer(uuid).setLastlogin(lastlogin);
                                    } else if(split[4].equalsIgnoreCase("tag")) {
                                        getNetworkManagerBridge().debug("&c|  &7Received a Player tag reload notification: " + msg);
                                        tagid = Integer.parseInt(split[5]);
                                        getNetworkManagerBridge().getPlayer(uuid).setTagid(tagid);
                                    }
                                } else {
                                    finalUUID = uuid;
                                    // The full player reload is scheduled as an asynchronous task,
                                    // so this listener does not wait for it.
                                    getNetworkManagerBridge().runTaskAsynchronously(() -> cachedPlayer.reloadPlayer(finalUUID));
                                    getNetworkManagerBridge().debug(" \u00a7c|  \u00a77Received Reload Player message from server " + server + " for player " + uuid.toString() + ".");
                                }
                        }
                    }
                }
            } catch (Exception ex) {
                // A failure in one message does not affect later messages.
                ex.printStackTrace();
            }
        }
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
