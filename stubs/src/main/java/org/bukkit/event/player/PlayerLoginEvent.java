// Stand-in for the Bukkit API: a player logging in; a result other than ALLOWED kicks with the kick message.
package org.bukkit.event.player;

import java.net.InetAddress;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerLoginEvent extends PlayerEvent {
    private static final HandlerList handlers = new HandlerList();
    private final InetAddress realAddress;
    private Result result = Result.ALLOWED;
    private String message = "";

    /**
     * Takes only the real address; Bukkit's constructors also take the hostname and address, which
     * this stub does not keep.
     */
    public PlayerLoginEvent(Player player, InetAddress realAddress) {
        super(player);
        this.realAddress = realAddress;
    }

    public InetAddress getRealAddress() {
        return realAddress;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public String getKickMessage() {
        return message;
    }

    public void setKickMessage(String message) {
        this.message = message;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public enum Result {
        ALLOWED, KICK_FULL, KICK_BANNED, KICK_WHITELIST, KICK_OTHER
    }
}
