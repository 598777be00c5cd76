/*
 * Creates each menu object once and passes every one the same plugin instance. The fields are
 * final and set only in the constructor, so all callers share a single instance of each menu for
 * as long as this manager exists. None of the getters creates a menu or has any other side effect.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.menus;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

/**
 * Holds one instance of each menu. The tickets menu handles its own clicks, so it is registered
 * as a listener here.
 */
public class MenuManager {

    private final ChatColorGUI chatColorGUI;
    private final LobbySelectorGUI lobbySelectorGUI;
    private final LookupGUI lookupGUI;
    private final PlaytimeGUI playtimeGUI;
    private final PunishmentsGUI punishmentsGUI;
    private final ReportsGUI reportsGUI;
    private final TagsGUI tagsGUI;
    private final TicketsGUI ticketsGUI;

    public MenuManager(NetworkManagerBridge networkManagerBridge) {
        chatColorGUI = new ChatColorGUI(networkManagerBridge);
        lobbySelectorGUI = new LobbySelectorGUI(networkManagerBridge);
        lookupGUI = new LookupGUI(networkManagerBridge);
        playtimeGUI = new PlaytimeGUI(networkManagerBridge);
        punishmentsGUI = new PunishmentsGUI(networkManagerBridge);
        reportsGUI = new ReportsGUI(networkManagerBridge);
        tagsGUI = new TagsGUI(networkManagerBridge);
        ticketsGUI = new TicketsGUI(networkManagerBridge);
        // Only the tickets menu is registered as a listener here. It is registered after it has
        // been fully constructed, so it has already received the plugin instance before any event
        // can reach it.
        networkManagerBridge.registerListener(ticketsGUI);
    }

    public ChatColorGUI getChatColorGUI() {
        return chatColorGUI;
    }

    public LobbySelectorGUI getLobbySelectorGUI() {
        return lobbySelectorGUI;
    }

    public LookupGUI getLookupGUI() {
        return lookupGUI;
    }

    public PlaytimeGUI getPlaytimeGUI() {
        return playtimeGUI;
    }

    public PunishmentsGUI getPunishmentsGUI() {
        return punishmentsGUI;
    }

    public ReportsGUI getReportsGUI() {
        return reportsGUI;
    }

    public TagsGUI getTagsGUI() {
        return tagsGUI;
    }

    public TicketsGUI getTicketsGUI() {
        return ticketsGUI;
    }

}
