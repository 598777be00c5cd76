/*
 * Carries one punishment record in memory and lets it be lifted. The constructor stores every
 * field as given and the getters read them back; afterwards only active and unbanner change,
 * through setActive or unban. unban updates the fields at once, then hands a database update and,
 * when Redis is configured, an update broadcast to the plugin scheduler without waiting for
 * either.
 */
package me.Pelvivex.NetworkManagerBridge.modules.punishments;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

public class Punishment {

    private int id;
    private Type type;
    private UUID uuid, punisher, unbanner;
    private long time, end;
    private String ip, server, reason;
    private boolean active;

    public Punishment(int id, Type type, UUID uuid, UUID punisher, UUID unbanner, long time, long end, String ip, String server, String reason, boolean active) {
        this.id = id;
        this.type = type;
        this.uuid = uuid;
        this.punisher = punisher;
        this.unbanner = unbanner;
        this.time = time;
        this.end = end;
        this.ip = ip;
        this.server = server;
        this.reason = reason;
        this.active = active;
    }

    /**
     * Each constant carries a fixed number that getId returns. The numbers are not consecutive, so
     * ordinal() cannot stand in for them: BAN has ordinal 0 but id 2.
     */
    public enum Type {
        BAN(2),
        TEMPBAN(4),
        IPBAN(6),
        MUTE(10),
        TEMPMUTE(12),
        IPMUTE(14),
        KICK(17),
        WARN(18),
        REPORT(19);

        private int id;

        Type(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Synchronized on this instance. Both fields are set before the task is scheduled, so the
     * task's getUnbanner and getId read the new values. unbanner must be non-null, because the
     * task calls toString on it when binding the statement.
     */
    public synchronized void unban(UUID unbanner) {
        this.unbanner = unbanner;
        this.active = false;

        NetworkManagerBridge.getInstance().getScheduler().runAsync(() -> {
            try (PreparedStatement preparedStatement = NetworkManagerBridge.getInstance().getMySQL().prepareStatement("UPDATE nm_punishments SET active=?, unbanner=? WHERE id=?")) {

                // The update touches only the row with this punishment's id and always writes
                // active as false, whatever the in-memory flag holds by the time the task runs.
                preparedStatement.setBoolean(1, false);
                preparedStatement.setString(2, getUnbanner().toString());
                preparedStatement.setInt(3, getId());

                preparedStatement.executeUpdate();

            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            // Published only when Redis is set up, as "[update] <serverId> cachedpunishments <id>".
            // It is sent once the write has finished, so other servers reload the updated row.
            if (NetworkManagerBridge.getInstance().getRedis() != null)
                NetworkManagerBridge.getInstance().sendRedisMessage("[update] " + NetworkManagerBridge.getInstance().getServerId() + " " + "cachedpunishments" + " " + getId());
        }, false);
    }

    public int getId() {

        return id;
    }


    public Type getType() {

        return type;
    }


    public UUID getUuid() {

        return uuid;
    }


    public UUID getPunisher() {

        return punisher;
    }


    public UUID getUnbanner() {

        return unbanner;
    }


    public long getTime() {

        return time;
    }


    public long getEnd() {

        return end;
    }


    public String getIp() {

        return ip;
    }


    public String getServer() {

        return server;
    }


    public String getReason() {

        return reason;
    }


    public boolean isActive() {

        return active;
    }

    /**
     * Changes only the in-memory flag: unlike unban, it writes nothing to the database and sends
     * no broadcast.
     */
    public void setActive(boolean active) {
        this.active = active;
    }
}
