/*
 * Builds and holds the JSON-backed menu definition files and the server NPC file used by the
 * Spigot side. init must run before any getter, since every file field stays null until then. Each
 * menu file is created under a Menus folder, and its own init is called right away so default
 * content exists before menus read it.
 */
package me.Pelvivex.NetworkManagerBridge.utils.files;

import java.io.File;
import java.util.HashMap;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.ChatColorGUIJson;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.LobbySelectorGUIJson;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.LookupGUIJson;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.PlayTimeGUIJson;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.PunishmentsGUIJson;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.ReportsGUIJson;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.TagsGUIJson;
import me.Pelvivex.NetworkManagerBridge.utils.files.npc.ServerNPCsJson;

public class JsonFileManager {

    private final NetworkManagerBridge networkManagerBridge;
    private ChatColorGUIJson chatColorGUIJson;
    private TagsGUIJson tagsGUIJson;
    private ReportsGUIJson reportsGUIJson;
    private PlayTimeGUIJson playTimeGUIJson;
    private PunishmentsGUIJson punishmentsGUIJson;
    private LobbySelectorGUIJson lobbySelectorGUIJson;
    private LookupGUIJson lookupGUIJson;
    private ServerNPCsJson serverNPCsJson;

    /**
     * Keyed by string; it starts empty and nothing here adds to it.
     */
    private final HashMap<String, JSONFile> menuFiles;

    public JsonFileManager(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
        this.menuFiles = new HashMap<>();
    }

    /**
     * Calling init again replaces every file object with a fresh instance, so references fetched
     * earlier keep pointing at the old ones.
     */
    public void init() {
        // The path is the data folder's parent plus NetworkManagerBridge/Menus, so with a data
        // folder of plugins/NetworkManagerBridge the files land in
        // plugins/NetworkManagerBridge/Menus. The same path is repeated for every menu below.
        chatColorGUIJson = new ChatColorGUIJson(getNetworkManagerBridge().getDataFolder().getParent() + File.separator + "NetworkManagerBridge" + File.separator + "Menus");
        chatColorGUIJson.init();

        tagsGUIJson = new TagsGUIJson(getNetworkManagerBridge().getDataFolder().getParent() + File.separator + "NetworkManagerBridge" + File.separator + "Menus");
        tagsGUIJson.init();

        reportsGUIJson = new ReportsGUIJson(getNetworkManagerBridge().getDataFolder().getParent() + File.separator + "NetworkManagerBridge" + File.separator + "Menus");
        reportsGUIJson.init();

        playTimeGUIJson = new PlayTimeGUIJson(getNetworkManagerBridge().getDataFolder().getParent() + File.separator + "NetworkManagerBridge" + File.separator + "Menus");
        playTimeGUIJson.init();

        punishmentsGUIJson = new PunishmentsGUIJson(getNetworkManagerBridge().getDataFolder().getParent() + File.separator + "NetworkManagerBridge" + File.separator + "Menus");
        punishmentsGUIJson.init();

        lobbySelectorGUIJson = new LobbySelectorGUIJson(getNetworkManagerBridge().getDataFolder().getParent() + File.separator + "NetworkManagerBridge" + File.separator + "Menus");
        lobbySelectorGUIJson.init();

        lookupGUIJson = new LookupGUIJson(getNetworkManagerBridge().getDataFolder().getParent() + File.separator + "NetworkManagerBridge" + File.separator + "Menus");
        lookupGUIJson.init();

        // Unlike the menu files, the NPC file takes the plugin itself rather than a folder path,
        // and no init call follows here.
        serverNPCsJson = new ServerNPCsJson(getNetworkManagerBridge());
    }

    public ChatColorGUIJson getChatColorGUIJson() {
        return chatColorGUIJson;
    }

    public TagsGUIJson getTagsGUIJson() {
        return tagsGUIJson;
    }

    public ReportsGUIJson getReportsGUIJson() {
        return reportsGUIJson;
    }

    public PlayTimeGUIJson getPlaytimeGUIJson() {
        return playTimeGUIJson;
    }

    public PunishmentsGUIJson getPunishmentsGUIJson(){
        return this.punishmentsGUIJson;
    }

    public LobbySelectorGUIJson getLobbySelectorGUIJson(){
        return this.lobbySelectorGUIJson;
    }

    public LookupGUIJson getLookupGUIJson(){
        return this.lookupGUIJson;
    }

    public ServerNPCsJson getServerNPCsJson(){
        return this.serverNPCsJson;
    }

    /**
     * Returns the live map, so changes made by one caller are visible to every other caller.
     */
    public HashMap<String, JSONFile> getMenuFiles(){
        return this.menuFiles;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

}
