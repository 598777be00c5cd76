/*
 * Joins TpsUser on the shared server, checks that the /mem alias is refused without
 * networkmanager.tps, then grants the node and checks the three lines /memory prints: a TPS value,
 * used memory in MB and an uptime made of unit words.
 */
package me.Pelvivex.NetworkManagerBridge;

import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static me.Pelvivex.NetworkManagerBridge.BridgeServer.await;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /tps under its aliases: the node, the tick rate of the TPS sampler, memory, and the uptime in time_* words. */
class TpsCommandTest {

    @Test
    void tpsShowsTicksMemoryAndUptimeToAPlayerWithTheNode() throws Exception {
        StandInServer server = BridgeServer.get();
        BridgeServer.player("TpsUser");
        server.handle("join TpsUser");
        int from = server.mark();
        server.handle("cmd TpsUser /mem");
        await(from, "[to TpsUser] You do not have permission to do this.");
        server.handle("perm TpsUser networkmanager.tps");
        // New mark so the awaits below skip the refusal.
        from = server.mark();
        server.handle("cmd TpsUser /memory");
        String tps = await(from, "[to TpsUser] TPS: ");
        // The number after TPS: may use a decimal comma, which is replaced before parsing; for
        // example 19,98 becomes 19.98.
        double value = Double.parseDouble(tps.substring(tps.indexOf("TPS: ") + 5).replace(',', '.'));
        // Above 10 and at most 20, the server's target tick rate.
        assertTrue(value > 10 && value <= 20, tps);
        assertTrue(await(from, "[to TpsUser] Used memory: ").matches(".*: \\d+ MB"));
        String uptime = await(from, "[to TpsUser] Uptime: ");
        // Accepts one or more number and unit pairs, singular or plural, such as 2 minutes 5
        // seconds.
        assertTrue(uptime.matches(".*Uptime: (\\d+ (year|month|week|day|hour|minute|second)s? ?)+"), uptime);
    }
}
