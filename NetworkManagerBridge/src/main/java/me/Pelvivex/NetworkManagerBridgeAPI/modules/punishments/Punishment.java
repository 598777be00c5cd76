/*
 * Declares a punishment record with its type, target, punisher, unbanner, start and end time, IP,
 * server, reason and active state, plus punish and unban actions.
 */
package me.Pelvivex.NetworkManagerBridgeAPI.modules.punishments;

import java.util.UUID;

/**
 * A punishment or report of nm_punishments.
 */
public interface Punishment {

    /**
     * The type ids of nm_punishments.type.
     */
    enum Type {
        /**
         * Ids are fixed rather than ordinal-based and have gaps, since 7, 8, 15 and 16 are unused.
         * Convert through getId, never ordinal().
         */
        GBAN(1),
        BAN(2),
        GTEMPBAN(3),
        TEMPBAN(4),
        GIPBAN(5),
        IPBAN(6),
        GMUTE(9),
        MUTE(10),
        GTEMPMUTE(11),
        TEMPMUTE(12),
        GIPMUTE(13),
        IPMUTE(14),
        KICK(17),
        WARN(18),
        REPORT(19),
        NOTE(20);

        private final int id;

        Type(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    void punish();

    void unban(UUID unbanner);

    int getId();

    Type getType();

    UUID getUuid();

    UUID getPunisher();

    UUID getUnbanner();

    long getTime();

    long getEnd();

    String getIp();

    String getServer();

    String getReason();

    boolean isActive();

}
