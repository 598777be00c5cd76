package me.Pelvivex.NetworkManagerBridge.utils.files;

import java.io.File;
import java.util.HashMap;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.LobbySelectorGUIJson;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.LookupGUIJson;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.PlaytimeGUIJson;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.PunishmentsGUIJson;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.ReportsGUIJson;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.TagsGUIJson;
import me.Pelvivex.NetworkManagerBridge.utils.files.npc.ServerNPCsJson;

/**
 * Owns the menu JSON files and the server NPC file. None of them exist until init() runs.
 */
public class JsonFileManager {

    private final NetworkManagerBridge networkManagerBridge;
    // Plugin wide files
    private TagsGUIJson tagsGUIJson;
    private ReportsGUIJson reportsGUIJson;
    private PlaytimeGUIJson playtimeGUIJson;
    private PunishmentsGUIJson punishmentsGUIJson;
    private LobbySelectorGUIJson lobbySelectorGUIJson;
    private LookupGUIJson lookupGUIJson;
    private ServerNPCsJson serverNPCsJson;
    // Last but not least menuFiles
    private final HashMap<String, JSONFile> menuFiles;

    /**
     * Only stores the plugin and an empty map. Every file getter returns null until init() is
     * called.
     */
    public JsonFileManager(final NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
        this.menuFiles = new HashMap<>();
    }

    /**
     * Each menu file is rooted at the data folder's parent plus "NetworkManagerBridge/Menus", not
     * at the data folder itself. A data folder of "plugins/X" gives
     * "plugins/NetworkManagerBridge/Menus". Calling init() again replaces every file object.
     */
    public void init() {

        // Plugin wide files
        this.tagsGUIJson = new TagsGUIJson(getNetworkManagerBridge().getDataFolder().getParent() + File.separator + "NetworkManagerBridge" + File.separator + "Menus");
        this.tagsGUIJson.init();

        this.reportsGUIJson = new ReportsGUIJson(getNetworkManagerBridge().getDataFolder().getParent() + File.separator + "NetworkManagerBridge" + File.separator + "Menus");
        this.reportsGUIJson.init();

        this.playtimeGUIJson = new PlaytimeGUIJson(getNetworkManagerBridge().getDataFolder().getParent() + File.separator + "NetworkManagerBridge" + File.separator + "Menus");
        this.playtimeGUIJson.init();

        this.punishmentsGUIJson = new PunishmentsGUIJson(getNetworkManagerBridge().getDataFolder().getParent() + File.separator + "NetworkManagerBridge" + File.separator + "Menus");
        this.punishmentsGUIJson.init();

        this.lobbySelectorGUIJson = new LobbySelectorGUIJson(getNetworkManagerBridge().getDataFolder().getParent() + File.separator + "NetworkManagerBridge" + File.separator + "Menus");
        this.lobbySelectorGUIJson.init();

        this.lookupGUIJson = new LookupGUIJson(getNetworkManagerBridge().getDataFolder().getParent() + File.separator + "NetworkManagerBridge" + File.separator + "Menus");
        this.lookupGUIJson.init();

        // Unlike the menu files, the NPC file gets the plugin itself and has no init() call here.
        this.serverNPCsJson = new ServerNPCsJson(getNetworkManagerBridge());
    }

    public TagsGUIJson getTagsGUIJson() {

        return tagsGUIJson;
    }

    public ReportsGUIJson getReportsGUIJson() {

        return reportsGUIJson;
    }

    public PlaytimeGUIJson getPlaytimeGUIJson() {

        return playtimeGUIJson;
    }

    public PunishmentsGUIJson getPunishmentsGUIJson() {

        return punishmentsGUIJson;
    }

    public LobbySelectorGUIJson getLobbySelectorGUIJson() {

        return lobbySelectorGUIJson;
    }

    public LookupGUIJson getLookupGUIJson() {

        return lookupGUIJson;
    }

    public ServerNPCsJson getServerNPCsJson() {

        return serverNPCsJson;
    }

    /**
     * Returns the live map, not a copy, so changes made by one caller are seen by every other
     * caller.
     */
    public HashMap<String, JSONFile> getMenuFiles() {

        return menuFiles;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {

        return networkManagerBridge;
    }

}
