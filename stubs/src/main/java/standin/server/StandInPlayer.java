// Stand-in for the Bukkit server's player: messages, permissions, inventories and plug-in messages are printed.
package standin.server;

import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final boolean playedBefore;
    private final PermissibleBase perm = new PermissibleBase(this);
    private final PlayerInventory inventory = new StandInInventory.OfPlayer(this);
    private volatile Inventory openInventory;
    private volatile String displayName;
    private volatile String listName;
    private volatile Scoreboard scoreboard;
    private final Player.Spigot spigot = new Player.Spigot() {
        @Override
        public void sendMessage(BaseComponent component) {
            StandInPlayer.this.sendMessage(component.toLegacyText());
        }

        @Override
        public void sendMessage(BaseComponent... components) {
            StandInPlayer.this.sendMessage(BaseComponent.toLegacyText(components));
        }
    };

    public StandInPlayer(StandInServer server, String name, UUID uuid, boolean playedBefore) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.playedBefore = playedBefore;
        this.displayName = name;
        this.listName = name;
        this.scoreboard = server.getScoreboardManager().getMainScoreboard();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayerExact(name) == this;
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name == null ? this.name : name;
    }

    @Override
    public String getPlayerListName() {
        return listName;
    }

    @Override
    public void setPlayerListName(String name) {
        this.listName = name == null ? this.name : name;
    }

    @Override
    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    @Override
    public void setScoreboard(Scoreboard scoreboard) {
        if (scoreboard == null) {
            throw new IllegalArgumentException("Scoreboard cannot be null");
        }
        this.scoreboard = scoreboard;
    }

    @Override
    public World getWorld() {
        return server.getWorld();
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + name + "] ", message);
    }

    @Override
    public Player.Spigot spigot() {
        return spigot;
    }

    @Override
    public void chat(String message) {
        server.chat(this, message);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Null while nothing is open; in Bukkit the open view is never null.
     */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    @Override
    public void openInventory(Inventory inventory) {
        // Only records and prints the inventory; Bukkit's server also fires InventoryOpenEvent,
        // which a plug-in can cancel.
        openInventory = inventory;
        server.printInventory(this, "opened", inventory);
    }

    @Override
    public void closeInventory() {
        // No InventoryCloseEvent is fired here, unlike Bukkit.
        if (openInventory != null) {
            openInventory = null;
            server.print("[inventory " + name + "] ", "closed");
        }
    }

    /**
     * Does nothing, unlike Bukkit, which resends the inventory to the client.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        // Checks only that the plug-in registered the channel, and throws
        // IllegalArgumentException; Bukkit throws ChannelNotRegisteredException and also sends
        // nothing unless the client registered the channel.
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Plugin " + source.getName() + " tried to send a message through the unregistered channel '" + channel + "'");
        }
        server.printPluginMessage(channel, "via " + name, message);
    }

    @Override
    public boolean isOp() {
        return server.isOp(name);
    }

    @Override
    public void setOp(boolean value) {
        server.setOp(name, value);
    }

    @Override
    public boolean hasPermission(String name) {
        return perm.hasPermission(name);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        return perm.addAttachment(plugin);
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
        perm.removeAttachment(attachment);
    }

    @Override
    public void recalculatePermissions() {
        perm.recalculatePermissions();
    }

    @Override
    public String toString() {
        return "StandInPlayer{name=" + name + "}";
    }
}
