package me.Pelvivex.NetworkManagerBridge;

import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static me.Pelvivex.NetworkManagerBridge.BridgeServer.expect;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J7 /tps under its aliases: the node, the tick rate of the TPS sampler, memory, and the uptime in time_* words. */
class TpsCommandTest {

    @Test
    void tpsShowsTicksMemoryAndUptimeToAPlayerWithTheNode() throws Exception {
        StandInServer server = BridgeServer.get();
        BridgeServer.player("TpsUser");
        server.handle("join TpsUser");
        int from = server.mark();
        server.handle("cmd TpsUser /mem");
        expect(from, "[to TpsUser] You do not have permission to do this.");
        server.handle("perm TpsUser networkmanager.tps");
        from = server.mark();
        server.handle("cmd TpsUser /memory");
        String tps = expect(from, "[to TpsUser] TPS: ");
        double value = Double.parseDouble(tps.substring(tps.indexOf("TPS: ") + 5).replace(',', '.'));
        assertTrue(value > 10 && value <= 20, tps);
        assertTrue(expect(from, "[to TpsUser] Used memory: ").matches(".*: \\d+ MB"));
        String uptime = expect(from, "[to TpsUser] Uptime: ");
        assertTrue(uptime.matches(".*Uptime: (\\d+ (year|month|week|day|hour|minute|second)s? ?)+"), uptime);
    }
}
