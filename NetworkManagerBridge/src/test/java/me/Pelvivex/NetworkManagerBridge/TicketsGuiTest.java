/*
 * The first test adds a ticket for Tessa, reloads Tickets, opens the list, opens the manager for
 * that ticket and toggles it to inactive through slot 22, checking log lines and the cached
 * ticket. The second starts a private server with the module_tickets, module_help_command and
 * module_servermanager values at 0, checks that ticketsgui, help and lobbyselector are unknown,
 * sets the values to 1, reloads Values then Commands and checks that the commands now exist. The
 * finally block puts the values back to 1 for the shared server.
 */
package me.Pelvivex.NetworkManagerBridge;

import java.io.File;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static me.Pelvivex.NetworkManagerBridge.BridgeServer.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /ticketsgui lists nm_tickets_tickets; the manager menu toggles a ticket. And the module_* gates of the commands. */
class TicketsGuiTest {

    @Test
    void listsTicketsAndTheManagerMenuTogglesOne() throws Exception {
        String creator = BridgeServer.addPlayer("Tessa", 0);
        // before the shared server starts: a reload keeps the cached tickets that are no longer in the table
        BridgeServer.sql("DELETE FROM nm_tickets_tickets WHERE creator = ?", creator);
        StandInServer server = BridgeServer.ready();
        BridgeServer.sql("INSERT INTO nm_tickets_tickets (creator, title, message, creation, priority, last_update, active) VALUES (?, 'Lost pickaxe', '<p>It <b>fell</b> in lava</p>', 1700000000000, 1, 1700000000000, 1)", creator);
        // Assumes the ticket just inserted has the highest id.
        int id = ((Number) BridgeServer.column("SELECT MAX(id) FROM nm_tickets_tickets").get(0)).intValue();
        int from = server.mark();
        server.handle("cmd console networkmanagerbridge reload Tickets");
        await(from, "Successfully reloaded");
        server.handle("join Tessa");
        server.handle("op Tessa");
        // An argument that is not a page number must not open a menu: the count below expects a
        // single opened line, from the plain /ticketsgui.
        server.handle("cmd Tessa /ticketsgui page");
        server.handle("cmd Tessa /ticketsgui");
        await(from, "[inventory Tessa] opened \"TicketsGUI (1/");
        // The lore shows the message with its HTML tags removed; await returns the whole matching
        // line, from which slotOf takes the slot.
        String item = await(from, "name \"Title: Lost pickaxe\" lore [ID: #" + id + ", Created by: Tessa, Message: It fell in lava,");
        assertEquals(1, server.lines().subList(from, server.mark()).stream().filter(l -> l.contains("opened \"TicketsGUI (")).count());
        server.handle("click Tessa " + BridgeServer.slotOf(item));
        await(from, "[inventory Tessa] opened \"TicketsGUI | Manager #" + id + "\"");
        from = server.mark();
        // Slot 22 of the manager menu toggles the active state; the item then offers to open the
        // ticket again and the cached ticket is inactive.
        server.handle("click Tessa 22");
        await(from, "slot 22: STAINED_GLASS x1 durability 14 name \"Open Ticket!\"");
        assertFalse(NetworkManagerBridge.getInstance().getCacheManager().getCachedTickets().getTickets().get(id).isActive());
        // Removes the ticket so later runs start without it.
        BridgeServer.sql("DELETE FROM nm_tickets_tickets WHERE creator = ?", creator);
    }

    @Test
    void gatedCommandsAppearAfterAReloadWithTheirFlagOn() throws Exception {
        BridgeServer.stopShared();
        // One statement for all three gating values, run with 0 before the start and with 1
        // afterwards.
        String flags = "UPDATE nm_values SET value = ? WHERE variable IN ('module_tickets', 'module_help_command', 'module_servermanager')";
        BridgeServer.sql(flags, "0");
        StandInServer server = BridgeServer.start(new File("target/gating-server"), 3306);
        try {
            BridgeServer.awaitStart();
            for (String command : new String[]{"ticketsgui", "help", "lobbyselector"}) {
                assertTrue(server.handle("cmd console " + command).contains("[console] Unknown command. Type \"/help\" for help."), command);
            }
            BridgeServer.sql(flags, "1");
            // Values first, so the Commands reload sees the new flags.
            for (String module : new String[]{"Values", "Commands"}) {
                int from = server.mark();
                server.handle("cmd console networkmanagerbridge reload " + module);
                assertNotNull(server.waitFor(from, "Successfully reloaded", 10000));
            }
            for (String command : new String[]{"ticketsgui", "help", "lobbyselector"}) {
                assertFalse(server.handle("cmd console " + command).stream().anyMatch(l -> l.contains("Unknown command")), command);
            }
        } finally {
            BridgeServer.sql(flags, "1");
            server.stop();
        }
    }
}
