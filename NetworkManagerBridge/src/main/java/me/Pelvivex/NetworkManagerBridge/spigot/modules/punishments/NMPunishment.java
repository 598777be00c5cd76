/*
 * Holds one punishment record and mirrors it to the nm_punishments MySQL table, the shared
 * punishment cache and, when Redis is set up, other servers. punish() hands an INSERT to the
 * scheduler, then puts this object into the cache under its id and broadcasts a reload notice
 * tagged with this server's id. Unlike unban(), that cache entry and notice are issued outside the
 * scheduled task. unban() changes the in-memory state first, then schedules an UPDATE by id and
 * sends a notice naming this id once the write is done. Both methods lock on the instance.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.modules.punishments;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPunishments;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.punishments.Punishment;

public class NMPunishment implements Punishment {

    private final int id;
    private final Type type;
    private final UUID uuid;
    private final UUID punisher;
    /**
     * Only unbanner and active can change after construction, through unban() and setActive().
     */
    private UUID unbanner;
    private final long time;
    private final long end;
    private final String ip;
    private final String server;
    private final String reason;
    private boolean active;

    public NMPunishment(int id, Type type, UUID uuid, UUID punisher, UUID unbanner, long time, long end, String ip, String server, String reason, boolean active) {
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

    @Override
    public synchronized void punish() {
        NetworkManagerBridge.getInstance().getScheduler().runAsync(() -> {
            // The id column is not supplied, so the stored row's id comes from the database, while
            // the cache below is keyed by this object's id.
            try(PreparedStatement preparedStatement = NetworkManagerBridge.getInstance().getMySQL().prepareStatement("INSERT nm_punishments (type, uuid, punisher, time, end, reason, ip, server, unbanner, active) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
                preparedStatement.setInt(1, type.getId());
                preparedStatement.setString(2, uuid.toString());
                preparedStatement.setString(3, punisher.toString());
                preparedStatement.setLong(4, time);
                preparedStatement.setLong(5, end);
                preparedStatement.setString(6, reason);
                preparedStatement.setString(7, ip);
                preparedStatement.setString(8, server);
                // Unbanner is stored as SQL NULL on insert whatever the field holds.
                preparedStatement.setString(9, null);
                preparedStatement.setBoolean(10, active);

                preparedStatement.executeUpdate();
            } catch (SQLException ex) {
                // A failed insert is only printed; the cache entry and notice below still go out.
                ex.printStackTrace();
            }
        }, false);

        CachedPunishments cachedPunishment = NetworkManagerBridge.getInstance().getCacheManager().getCachedPunishments();

        // Replaces any cached entry with the same id.
        cachedPunishment.getPunishments().put(id, this);

        if (NetworkManagerBridge.getInstance().getRedis() != null) {
            NetworkManagerBridge.getInstance().sendRedisMessage("[update] " + NetworkManagerBridge.getInstance().getServerId() + " cachedpunishments");
            NetworkManagerBridge.getInstance().debug("Sended a reload notification for all punishments");
        }
    }

    @Override
    public synchronized void unban(UUID unbanner) {
        // Set before scheduling so getUnbanner() inside the task reads the new value; a null
        // unbanner makes toString() on it throw inside the task.
        this.unbanner = unbanner;
        this.active = false;

        NetworkManagerBridge.getInstance().getScheduler().runAsync(() -> {
            try(PreparedStatement preparedStatement = NetworkManagerBridge.getInstance().getMySQL().prepareStatement("UPDATE nm_punishments SET active=?, unbanner=? WHERE id=?")) {
                // Writes false directly rather than the field, so a setActive(true) racing with
                // this task cannot reactivate the row.
                preparedStatement.setBoolean(1, false);
                preparedStatement.setString(2, getUnbanner().toString());
                preparedStatement.setInt(3, getId());

                preparedStatement.executeUpdate();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            // Sent once the write has finished, so other servers reload the updated row.
            if (NetworkManagerBridge.getInstance().getRedis() != null) {
                NetworkManagerBridge.getInstance().sendRedisMessage("[update] " + NetworkManagerBridge.getInstance().getServerId() + " cachedpunishments " + id);
            }
        }, false);
    }

    /**
     * Changes memory only: no database write, cache update or Redis notice.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public UUID getPunisher() {
        return punisher;
    }

    @Override
    public UUID getUnbanner() {
        return unbanner;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public long getEnd() {
        return end;
    }

    @Override
    public String getIp() {
        return ip;
    }

    @Override
    public String getServer() {
        return server;
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public boolean isActive() {
        return active;
    }
}
