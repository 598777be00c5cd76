// Stand-in for the Bukkit API: the command map (labels, fallback-prefixed labels and aliases) and dispatch.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimpleCommandMap implements CommandMap {
    protected final Map<String, Command> knownCommands = new LinkedHashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        return register(command.getName(), fallbackPrefix, command);
    }

    @Override
    public synchronized boolean register(String label, String fallbackPrefix, Command command) {
        // Lowercases in the default locale, where Bukkit uses Locale.ENGLISH.
        label = label.toLowerCase().trim();
        fallbackPrefix = fallbackPrefix.toLowerCase().trim();
        boolean registered = register(label, command, false, fallbackPrefix);
        if (command.getAliases() != null) {
            // An alias whose bare label could not be taken stays in the command's alias list,
            // whereas Bukkit removes it from that list.
            for (String alias : command.getAliases()) {
                register(alias.toLowerCase().trim(), command, true, fallbackPrefix);
            }
        }
        if (!registered) {
            command.setLabel(fallbackPrefix + ":" + label);
        }
        command.register(this);
        return registered;
    }

    private boolean register(String label, Command command, boolean isAlias, String fallbackPrefix) {
        knownCommands.put(fallbackPrefix + ":" + label, command);
        if (knownCommands.containsKey(label) && (isAlias || knownCommands.get(label).getLabel().equals(label))) {
            return false;
        }
        knownCommands.put(label, command);
        if (!isAlias) {
            command.setLabel(label);
        }
        return true;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        if (args.length == 0) {
            return false;
        }
        String label = args[0].toLowerCase();
        Command target = getCommand(label);
        if (target == null) {
            return false;
        }
        try {
            target.execute(sender, label, Arrays.copyOfRange(args, 1, args.length));
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + target, ex);
        }
        return true;
    }

    @Override
    public synchronized Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase());
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        int space = commandLine.indexOf(' ');
        if (space == -1) {
            List<String> labels = new ArrayList<>();
            // Labels keep registration order and always get a slash; Bukkit sorts them ignoring
            // case and adds the slash only for players.
            for (String label : knownCommands.keySet()) {
                if (label.startsWith(commandLine.toLowerCase()) && knownCommands.get(label).testPermissionSilent(sender)) {
                    labels.add("/" + label);
                }
            }
            return labels;
        }
        Command target = getCommand(commandLine.substring(0, space));
        if (target == null || !target.testPermissionSilent(sender)) {
            return null;
        }
        String[] args = commandLine.substring(space + 1).split(" ", -1);
        return target.tabComplete(sender, commandLine.substring(0, space), args);
    }
}
