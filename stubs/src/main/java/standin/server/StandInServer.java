// Stand-in for the Spigot server (the host): loads plug-ins from <folder>/plugins, runs verbs and console commands, prints all it sends.
package standin.server;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimpleServicesManager;
import org.bukkit.plugin.messaging.StandardMessenger;
import org.bukkit.scoreboard.Team;

/**
 * Start: {@code StandInServer.start(folder)} (or {@code main}: one line a time from standard input).
 * {@link #handle(String)} runs one line and returns what it printed; {@link #lines()}, {@link #waitFor(String, long)} read the output;
 * {@link #stop()} disables the plug-ins and ends. Other stand-ins add verbs with {@link #registerVerb(String, BiConsumer)}.
 */
public class StandInServer implements Server {
    private static final Map<String, BiConsumer<StandInServer, String[]>> VERBS = new ConcurrentHashMap<>();
    private static final PrintStream OUT = System.out;
    private static final PrintStream ERR = System.err;
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private static volatile StandInServer current;

    private final File folder;
    private CommandMap commandMap = new SimpleCommandMap();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandardMessenger messenger = new StandardMessenger();
    private final SimpleServicesManager servicesManager = new SimpleServicesManager();
    private final StandInScoreboard.Manager scoreboardManager = new StandInScoreboard.Manager();
    private final StandInConsole console = new StandInConsole(this);
    private final World world = () -> "world";
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<UUID, String> knownPlayers = new ConcurrentHashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final Map<Player, PermissionAttachment> serverAttachments = new ConcurrentHashMap<>();
    private final List<String> lines = new ArrayList<>();
    private final List<String> rawLines = new ArrayList<>();
    private volatile boolean stopped;

    /**
     * Adds a verb for the stand-in server (e.g. by another stand-in plug-in). The handler gets the server and the words after the
     * verb ("double quoted" words may hold spaces); it runs on the caller's thread, use {@link #sync(Runnable)} for main-thread work.
     */
    public static void registerVerb(String name, BiConsumer<StandInServer, String[]> handler) {
        VERBS.put(name.toLowerCase(), handler);
    }

    private StandInServer(File folder) {
        this.folder = folder;
    }

    /** Starts a server in the folder (its plug-ins in folder/plugins): loads, then enables them; returns when they are enabled. */
    public static StandInServer start(File folder) {
        StandInServer server = new StandInServer(folder);
        current = server;
        Bukkit.setServer(server);
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) {
            root.removeHandler(h);
        }
        root.addHandler(new LogHandler());
        System.setOut(new PrintStream(new LineStream("[stdout] "), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(new LineStream("[stderr] "), true, StandardCharsets.UTF_8));
        File plugins = new File(folder, "plugins");
        plugins.mkdirs();
        server.sync(() -> {
            List<Plugin> loaded = server.pluginManager.loadPlugins(plugins);
            loaded.forEach(server.pluginManager::enablePlugin);
            server.print("[server] ", "Done: " + loaded.size() + " plug-ins loaded from " + plugins.getPath());
        });
        return server;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(new File(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.stopped && (line = in.readLine()) != null) {
            server.handle(line);
        }
        server.stop();
        System.exit(0);
    }

    // ---- output ----

    /** Prints each line of the message with the prefix (colour codes stripped; lines() keeps them stripped, rawLines() not). */
    public void print(String prefix, String message) {
        for (String line : String.valueOf(message).split("\r?\n", -1)) {
            String raw = prefix + line;
            String plain = ChatColor.stripColor(raw);
            synchronized (lines) {
                rawLines.add(raw);
                lines.add(plain);
                lines.notifyAll();
            }
            OUT.println(plain);
        }
    }

    public List<String> lines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    public List<String> rawLines() {
        synchronized (lines) {
            return new ArrayList<>(rawLines);
        }
    }

    /** Number of lines printed so far (a start index for waitFor). */
    public int mark() {
        synchronized (lines) {
            return lines.size();
        }
    }

    /** Waits until a line containing the text is printed (any line so far counts); returns it, or null after the timeout. */
    public String waitFor(String text, long timeoutMillis) {
        return waitFor(0, text, timeoutMillis);
    }

    /** Same, looking only at lines from the index on (see mark()). */
    public String waitFor(int from, String text, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (lines) {
            while (true) {
                for (int i = from; i < lines.size(); i++) {
                    if (lines.get(i).contains(text)) {
                        return lines.get(i);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    lines.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    static void log(Level level, String message, Throwable thrown) {
        Logger.getLogger("Minecraft").log(level, message, thrown);
    }

    void printInventory(Player player, String what, Inventory inventory) {
        List<String> description = inventory instanceof StandInInventory ? ((StandInInventory) inventory).describe()
                : List.of("\"" + inventory.getName() + "\"");
        String prefix = "[inventory " + player.getName() + "] ";
        print(prefix, what + " " + description.get(0));
        description.subList(1, description.size()).forEach(line -> print(prefix, line));
    }

    void printPluginMessage(String channel, String via, byte[] message) {
        List<String> parts = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
            while (in.available() > 0) {
                parts.add(in.readUTF());
            }
        } catch (IOException e) {
            parts = null;
        }
        StringBuilder text = new StringBuilder();
        if (parts == null || parts.isEmpty()) {
            for (byte b : message) {
                text.append(String.format("%02x", b));
            }
        } else {
            text.append(String.join(" | ", parts));
        }
        print("[plugin message] ", channel + " " + via + ": " + text);
    }

    // ---- lines ----

    /** Runs one line (a verb or a console command) and returns the lines printed meanwhile. */
    public List<String> handle(String line) {
        int from = mark();
        try {
            run(line.stripLeading());
        } catch (Throwable t) {
            log(Level.SEVERE, "Error while running '" + line + "'", t);
        }
        synchronized (lines) {
            return new ArrayList<>(lines.subList(from, lines.size()));
        }
    }

    private void run(String line) throws Exception {
        List<String> words = new ArrayList<>();
        Matcher m = TOKEN.matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        if (words.isEmpty()) {
            return;
        }
        String verb = words.get(0).toLowerCase();
        String[] args = words.subList(1, words.size()).toArray(new String[0]);
        switch (verb) {
            case "join":
                join(args[0], args.length > 1 ? UUID.fromString(args[1]) : offlineUuid(args[0]), args.length > 2 ? args[2] : "127.0.0.1");
                return;
            case "quit":
                withPlayer(args[0], p -> sync(() -> removePlayer(p)));
                return;
            case "chat":
                withPlayer(args[0], p -> chat(p, rest(line, 2)));
                return;
            case "cmd":
                withSender(args[0], s -> sync(() -> command(s, rest(line, 2))));
                return;
            case "op":
            case "deop":
                setOp(args[0], verb.equals("op"));
                print("[console] ", verb.equals("op") ? "Made " + args[0] + " a server operator" : "Made " + args[0] + " no longer a server operator");
                return;
            case "perm":
                withPlayer(args[0], p -> {
                    PermissionAttachment attachment = serverAttachments.computeIfAbsent(p, k -> k.addAttachment(null));
                    if (args.length > 2 && args[2].equalsIgnoreCase("unset")) {
                        attachment.unsetPermission(args[1]);
                    } else {
                        attachment.setPermission(args[1], args.length < 3 || Boolean.parseBoolean(args[2]));
                    }
                    print("[console] ", "Permission " + args[1] + " of " + p.getName() + ": " + (args.length > 2 ? args[2] : "true"));
                });
                return;
            case "has":
                withPlayer(args[0], p -> print("[has " + p.getName() + "] ", args[1] + " = " + p.hasPermission(args[1])));
                return;
            case "click":
                withPlayer(args[0], p -> sync(() -> click(p, Integer.parseInt(args[1]), args.length > 2 ? args[2] : "left")));
                return;
            case "inv":
                withPlayer(args[0], p -> {
                    Inventory open = p.getOpenInventory();
                    if (open == null) {
                        print("[inventory " + p.getName() + "] ", "no open inventory");
                    } else {
                        printInventory(p, "open", open);
                    }
                });
                return;
            case "proxy":
                proxy(args[0], Arrays.copyOfRange(args, 1, args.length));
                return;
            case "tab":
                withSender(args[0], s -> sync(() -> {
                    List<String> completions = commandMap.tabComplete(s, stripSlash(rest(line, 2)));
                    print("[tab " + s.getName() + "] ", completions == null || completions.isEmpty() ? "(none)" : String.join(", ", completions));
                }));
                return;
            case "players":
                printPlayers();
                return;
            case "stop":
                stop();
                return;
            default:
                BiConsumer<StandInServer, String[]> custom = VERBS.get(verb);
                if (custom != null) {
                    custom.accept(this, args);
                } else {
                    sync(() -> command(console, line));
                }
        }
    }

    private static String rest(String line, int words) {
        return line.replaceFirst("^\\s*(\\S+\\s+){" + (words - 1) + "}\\S+\\s?", "");
    }

    private static String stripSlash(String commandLine) {
        return commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
    }

    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void withPlayer(String name, java.util.function.Consumer<StandInPlayer> action) {
        StandInPlayer player = (StandInPlayer) getPlayerExact(name);
        if (player == null) {
            print("[server] ", name + " is not online");
        } else {
            action.accept(player);
        }
    }

    private void withSender(String name, java.util.function.Consumer<CommandSender> action) {
        if (name.equalsIgnoreCase("console")) {
            action.accept(console);
        } else {
            withPlayer(name, action::accept);
        }
    }

    /** Runs a command line for the sender as Bukkit does for a typed command (errors reported to the sender). */
    private void command(CommandSender sender, String commandLine) {
        try {
            dispatchCommand(sender, stripSlash(commandLine));
        } catch (Throwable t) {
            log(Level.SEVERE, "Command exception: /" + commandLine, t);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
        }
    }

    /** Runs the job on the main thread and waits for it. */
    public void sync(Runnable job) {
        scheduler.sync(job);
    }

    private void join(String name, UUID uuid, String address) throws Exception {
        if (getPlayerExact(name) != null) {
            print("[server] ", name + " is already online");
            return;
        }
        InetAddress ip = InetAddress.getByName(address);
        AsyncPlayerPreLoginEvent preLogin = new AsyncPlayerPreLoginEvent(uuid);
        if (isPrimaryThread()) {
            CompletableFuture.runAsync(() -> pluginManager.callEvent(preLogin)).get();
        } else {
            pluginManager.callEvent(preLogin);
        }
        if (preLogin.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            print("[kick " + name + "] ", preLogin.getKickMessage());
            return;
        }
        sync(() -> {
            StandInPlayer player = new StandInPlayer(this, name, uuid, knownPlayers.containsKey(uuid));
            PlayerLoginEvent login = new PlayerLoginEvent(player, ip);
            pluginManager.callEvent(login);
            if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
                print("[kick " + name + "] ", login.getKickMessage());
                return;
            }
            synchronized (players) {
                players.put(name.toLowerCase(), player);
            }
            knownPlayers.put(uuid, name);
            PlayerJoinEvent join = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
            pluginManager.callEvent(join);
            if (join.getJoinMessage() != null && !join.getJoinMessage().isEmpty()) {
                broadcastMessage(join.getJoinMessage());
            }
        });
    }

    private void removePlayer(StandInPlayer player) {
        synchronized (players) {
            if (players.get(player.getName().toLowerCase()) != player) {
                return;
            }
        }
        PlayerQuitEvent quit = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game");
        pluginManager.callEvent(quit);
        synchronized (players) {
            players.remove(player.getName().toLowerCase());
        }
        serverAttachments.remove(player);
        if (quit.getQuitMessage() != null && !quit.getQuitMessage().isEmpty()) {
            broadcastMessage(quit.getQuitMessage());
        }
    }

    /** A chat line: a command when it starts with '/', else AsyncPlayerChatEvent and the formatted line to console and recipients. */
    void chat(StandInPlayer player, String message) {
        if (message.startsWith("/")) {
            sync(() -> command(player, message));
            return;
        }
        Set<Player> recipients = new LinkedHashSet<>(getOnlinePlayers());
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message, recipients);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        String line = String.format(event.getFormat(), event.getPlayer().getDisplayName(), event.getMessage());
        print("[chat] ", line);
        for (Player recipient : event.getRecipients()) {
            recipient.sendMessage(line);
        }
    }

    private void click(StandInPlayer player, int rawSlot, String how) {
        Inventory top = player.getOpenInventory();
        if (top == null) {
            print("[click " + player.getName() + "] ", "no open inventory");
            return;
        }
        ClickType click = how.equalsIgnoreCase("shift") ? ClickType.SHIFT_LEFT : ClickType.valueOf(how.toUpperCase());
        int size = top.getSize();
        ItemStack current = rawSlot < size ? top.getItem(rawSlot) : rawSlot - size < 36 ? player.getInventory().getItem(rawSlot - size) : null;
        InventoryAction action;
        if (current == null) {
            action = InventoryAction.NOTHING;
        } else if (click.isShiftClick()) {
            action = InventoryAction.MOVE_TO_OTHER_INVENTORY;
        } else {
            switch (click) {
                case LEFT: action = InventoryAction.PICKUP_ALL; break;
                case RIGHT: action = InventoryAction.PICKUP_HALF; break;
                case MIDDLE: action = InventoryAction.CLONE_STACK; break;
                case DROP: action = InventoryAction.DROP_ONE_SLOT; break;
                case CONTROL_DROP: action = InventoryAction.DROP_ALL_SLOT; break;
                case DOUBLE_CLICK: action = InventoryAction.COLLECT_TO_CURSOR; break;
                case NUMBER_KEY: action = InventoryAction.HOTBAR_SWAP; break;
                default: action = InventoryAction.UNKNOWN;
            }
        }
        String prefix = "[click " + player.getName() + "] ";
        print(prefix, "slot " + rawSlot + " " + click + " " + action + (current == null ? "" : " on " + current.getType()));
        InventoryClickEvent event = new InventoryClickEvent(top, player, rawSlot, click, action);
        pluginManager.callEvent(event);
        print(prefix, event.isCancelled() ? "cancelled" : "not cancelled");
    }

    /** A plug-in message from the proxy: args written with writeUTF (int:N writeInt, long:N writeLong), through an online player. */
    private void proxy(String channel, String[] args) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String arg : args) {
            if (arg.startsWith("int:")) {
                out.writeInt(Integer.parseInt(arg.substring(4)));
            } else if (arg.startsWith("long:")) {
                out.writeLong(Long.parseLong(arg.substring(5)));
            } else {
                out.writeUTF(arg);
            }
        }
        Collection<? extends Player> online = getOnlinePlayers();
        if (online.isEmpty()) {
            print("[proxy] ", "no player online to carry the message on " + channel);
            return;
        }
        print("[proxy] ", channel + ": " + String.join(" | ", args));
        sync(() -> messenger.dispatchIncomingMessage(online.iterator().next(), channel, bytes.toByteArray()));
    }

    private void printPlayers() {
        Collection<? extends Player> online = getOnlinePlayers();
        print("[players] ", online.size() + " online");
        for (Player p : online) {
            Team team = p.getScoreboard().getEntryTeam(p.getName());
            print("[players] ", p.getName() + " " + p.getUniqueId() + " display=\"" + p.getDisplayName() + "\" list=\"" + p.getPlayerListName() + "\""
                    + (p.isOp() ? " op" : "") + (team == null ? "" : " team=" + team.getName() + " prefix=\"" + team.getPrefix() + "\" suffix=\"" + team.getSuffix() + "\""));
        }
    }

    /** Disables the plug-ins (reverse order), kicks the players and ends the threads. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        print("[server] ", "Stopping the server");
        sync(() -> {
            pluginManager.disablePlugins();
            for (Player p : getOnlinePlayers()) {
                print("[kick " + p.getName() + "] ", "Server closed");
            }
            synchronized (players) {
                players.clear();
            }
        });
        scheduler.shutdown();
        if (current == this) {
            System.setOut(OUT);
            System.setErr(ERR);
        }
        print("[server] ", "Stopped");
    }

    public boolean isStopped() {
        return stopped;
    }

    // ---- server ----

    public CommandMap getCommandMap() {
        return commandMap;
    }

    public File getFolder() {
        return folder;
    }

    public World getWorld() {
        return world;
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    public void setOp(String name, boolean op) {
        if (op) {
            ops.add(name.toLowerCase());
        } else {
            ops.remove(name.toLowerCase());
        }
        Player player = getPlayerExact(name);
        if (player != null) {
            player.recalculatePermissions();
        }
    }

    @Override
    public String getName() {
        return "StandInServer";
    }

    @Override
    public String getVersion() {
        // A fixed text in this stub, where a real server builds the string from its own build.
        return "stand-in (MC: 1.12.2)";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            // In this stub this is a snapshot copied under the lock, so a player who joins or
            // quits afterwards is not reflected in it. A real server returns a live unmodifiable
            // view of its player list.
            return List.copyOf(players.values());
        }
    }

    @Override
    public Player getPlayer(UUID uuid) {
        for (Player p : getOnlinePlayers()) {
            if (p.getUniqueId().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    /** The player with this name, else the one whose name starts with it (shortest first), as Bukkit matches. */
    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) {
            return found;
        }
        int delta = Integer.MAX_VALUE;
        for (Player p : getOnlinePlayers()) {
            if (p.getName().toLowerCase().startsWith(name.toLowerCase()) && p.getName().length() - name.length() < delta) {
                found = p;
                delta = p.getName().length() - name.length();
            }
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        synchronized (players) {
            return players.get(name.toLowerCase());
        }
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player online = getPlayer(uuid);
        if (online != null) {
            return online;
        }
        // This stub builds a new object on each call and stores nothing, while a real server
        // caches one OfflinePlayer per UUID. knownPlayers is filled only by join, so getName gives
        // null for a UUID that has not joined while this process ran.
        return new OfflinePlayer() {
            public String getName() { return knownPlayers.get(uuid); }
            public UUID getUniqueId() { return uuid; }
            public boolean isOnline() { return StandInServer.this.getPlayer(uuid) != null; }
            public Player getPlayer() { return StandInServer.this.getPlayer(uuid); }
            public boolean hasPlayedBefore() { return knownPlayers.containsKey(uuid); }
        };
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (commandMap.dispatch(sender, commandLine)) {
            return true;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }

    @Override
    public int broadcastMessage(String message) {
        // In this stub the message is only printed, and no player gets sendMessage. A real server
        // sends it to every sender holding bukkit.broadcast.user and counts them. Here the result
        // is the online count plus one whatever happens, e.g. 2 with one player online. Join and
        // quit messages also go through here, so no player receives them.
        print("[broadcast] ", message);
        return getOnlinePlayers().size() + 1;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public SimpleServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public StandardMessenger getMessenger() {
        return messenger;
    }

    @Override
    public StandInScoreboard.Manager getScoreboardManager() {
        return scoreboardManager;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title);
    }

    @Override
    public File getUpdateFolderFile() {
        // In this stub the folder name is fixed. A real server reads it from the update-folder
        // setting in bukkit.yml, whose default is also "update".
        return new File(new File(folder, "plugins"), "update");
    }

    @Override
    public Logger getLogger() {
        return Logger.getLogger("Minecraft");
    }

    @Override
    public boolean isPrimaryThread() {
        return scheduler.isMainThread();
    }

    /** Bukkit sends a server-wide plug-in message through every online player; it is dropped when nobody is online. */
    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        // This stub checks only that the channel is registered, and fails with
        // IllegalArgumentException. A real server's StandardMessenger.validatePluginMessage throws
        // ChannelNotRegisteredException and also rejects a message over its maximum size.
        if (!messenger.isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Plugin " + source.getName() + " tried to send a message through the unregistered channel '" + channel + "'");
        }
        int online = getOnlinePlayers().size();
        // In this stub nothing reaches any player, unlike a real server, which sends through each
        // online player. The bytes are only printed: as writeUTF strings when they parse that way,
        // else as hex.
        printPluginMessage(channel, online == 0 ? "dropped (no player online)" : "via server", message);
    }

    /** Prints log records as "[LEVEL] [logger] message" (plus the stack trace) through the current server. */
    private static final class LogHandler extends Handler {
        private final SimpleFormatter formatter = new SimpleFormatter();

        @Override
        public void publish(LogRecord record) {
            String name = record.getLoggerName();
            String prefix = "[" + record.getLevel() + "] " + (name == null || name.isEmpty() || name.equals("Minecraft") ? "" : "[" + name + "] ");
            String message = formatter.formatMessage(record);
            if (record.getThrown() != null) {
                StringWriter trace = new StringWriter();
                record.getThrown().printStackTrace(new PrintWriter(trace));
                message += "\n" + trace.toString().trim();
            }
            StandInServer server = current;
            if (server != null) {
                server.print(prefix, message);
            } else {
                ERR.println(prefix + message);
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }

    /** System.out/System.err of the plug-ins: each line is printed with the prefix, as Bukkit logs them. */
    private static final class LineStream extends OutputStream {
        private final String prefix;
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        LineStream(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public synchronized void write(int b) {
            if (b == '\n') {
                String line = buffer.toString(StandardCharsets.UTF_8);
                buffer.reset();
                StandInServer server = current;
                if (server != null) {
                    server.print(prefix, line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
                } else {
                    OUT.println(line);
                }
            } else {
                buffer.write(b);
            }
        }
    }
}
