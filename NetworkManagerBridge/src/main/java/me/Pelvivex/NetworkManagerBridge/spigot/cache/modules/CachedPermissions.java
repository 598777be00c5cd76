/*
 * Keeps an in-memory copy of the MySQL permission tables (permissions, groups, inheritances and
 * prefixes) and turns it into Bukkit permission attachments for online players. reload rebuilds
 * every list from the database in a fixed order, then pushes the result to all online players
 * through updateAllPlayers and updatePlayerPermissions. The mutators write one or two SQL
 * statements and then call reload, so the cache and the attachments follow each write, but only
 * while the module_permissions_spigot value is on. Lookups such as getUserGroups, getParentGroups
 * and playerHasPermission scan the cached lists and never query the database. Rows name players by
 * UUID string and groups by name, and a type column of GROUP or USER tells the two apart.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.cache.modules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.Pelvivex.NetworkManagerBridge.modules.permissions.Group;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.GroupInheritance;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.Permission;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.PermissionManager;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.PlayerInheritance;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.Prefix;
import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

import org.bukkit.Bukkit;
import org.bukkit.permissions.PermissionAttachment;

/**
 * The cache module that answers PermissionManager calls on the Spigot side. reload replaces its
 * lists with new ones instead of editing them, so a caller holding a list from an earlier getter
 * keeps the old snapshot.
 */
public class CachedPermissions extends CacheModule implements PermissionManager {

    private final NetworkManagerBridge networkManagerBridge;
    /**
     * Filled only by reload. Inheritance and prefix rows get their groups through getGroup, so
     * they point at these same Group instances.
     */
    private ArrayList<Group> groups = new ArrayList<>();
    /**
     * Holds rows of both types. In a GROUP row, name is a group name. In a USER row, name is the
     * player's UUID string.
     */
    private ArrayList<Permission> permissions = new ArrayList<>();
    /**
     * Child and parent come from getGroup, so either can be null when the row names a group that
     * has no row in nm_permissions_groups.
     */
    private ArrayList<GroupInheritance> groupInheritances = new ArrayList<>();
    /**
     * The child comes from the player cache and can be null for a UUID that cache does not hold,
     * which is why the readers below null-check it.
     */
    private ArrayList<PlayerInheritance> playerInheritances = new ArrayList<>();
    /**
     * Holds one entry per GROUP prefix row. A group can have several, because addGroupPrefix only
     * inserts.
     */
    private ArrayList<Prefix> groupPrefixes = new ArrayList<>();
    // USER rows of nm_permissions_prefixes, by the player's UUID string
    private HashMap<String, String> userPrefixes = new HashMap<>();
    // The one attachment each online player gets from this plugin
    private final ConcurrentHashMap<UUID, PermissionAttachment> attachments = new ConcurrentHashMap<>();

    public CachedPermissions(NetworkManagerBridge networkManagerBridge) {
        super("Permissions");
        this.networkManagerBridge = networkManagerBridge;
    }

    /**
     * Synchronized so that two reloads started by mutators on different threads cannot interleave
     * while they fill the lists.
     */
    @Override
    public synchronized void reload() {
        CachedValues cachedValues = getNetworkManagerBridge().getCacheManager().getCachedValues();
        // The cache is rebuilt only when the "module_permissions_spigot" value is on. Otherwise
        // every list keeps its previous contents, which are still empty if no load has run yet.
        if (cachedValues.getBoolean("module_permissions_spigot")) {
            // The lists are replaced before any query runs. If a query fails partway, they hold
            // only the rows read so far, and updateAllPlayers is not reached.
            this.groups = new ArrayList<>();
            this.permissions = new ArrayList<>();
            this.groupInheritances = new ArrayList<>();
            this.playerInheritances = new ArrayList<>();
            this.groupPrefixes = new ArrayList<>();
            this.userPrefixes = new HashMap<>();
            try {
                PreparedStatement preparedStatement = null;
                // Permissions load first because each group row below collects its permissions
                // from this list.
                preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT * FROM nm_permissions_permissions");
                ResultSet resultSet = preparedStatement.executeQuery();

                while (resultSet.next()) {
                    Permission permission = new Permission(resultSet.getString("permission"));
                    permission.setName(resultSet.getString("name"));
                    permission.setType(resultSet.getString("type"));
                    this.permissions.add(permission);
                }

                preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT * FROM nm_permissions_groups");
                resultSet = preparedStatement.executeQuery();

                while (resultSet.next()) {
                    // Gathers the GROUP rows whose name matches the group ignoring case. For
                    // example, a row ("VIP", "fly", "GROUP") lands in group "vip".
                    ArrayList<Permission> perms = new ArrayList<>();
                    for (Permission p : this.permissions) {
                        if (p.getType().equalsIgnoreCase("GROUP")) {
                            if (p.getName().equalsIgnoreCase(resultSet.getString("name"))) {
                                perms.add(p);
                            }
                        }
                    }

                    Group group = new Group(resultSet.getString("name"), perms, resultSet.getBoolean("isdefault"));
                    this.groups.add(group);
                }

                // Inheritances and prefixes load after groups because getGroup searches the
                // freshly filled groups list. A name with no group row resolves to null.
                preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT * FROM nm_permissions_inheritances");
                resultSet = preparedStatement.executeQuery();

                while (resultSet.next()) {
                    // The type is matched ignoring case, and rows of any other type are skipped.
                    if (resultSet.getString("type").equalsIgnoreCase("GROUP")) {
                        GroupInheritance groupInheritance = new GroupInheritance(getGroup(resultSet.getString("child")), getGroup(resultSet.getString("parent")));

                        this.groupInheritances.add(groupInheritance);
                    } else if (resultSet.getString("type").equalsIgnoreCase("USER")) {
                        CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();
                        // UUID.fromString throws on a child that is not a UUID, which jumps to the
                        // catch below and stops the rest of the reload.
                        PlayerInheritance playerInheritance = new PlayerInheritance(cachedPlayer.getPlayer(UUID.fromString(resultSet.getString("child"))), getGroup(resultSet.getString("parent")));

                        this.playerInheritances.add(playerInheritance);
                    }
                }

                preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT * FROM nm_permissions_prefixes");
                resultSet = preparedStatement.executeQuery();

                while (resultSet.next()) {
                    // GROUP prefixes are kept as Prefix rows, USER prefixes by the player's UUID.
                    if (resultSet.getString("type").equalsIgnoreCase("GROUP")) {
                        // The row's type is kept on the Prefix. An unknown group name gives a
                        // Prefix with a null group, which hasGroupPrefix and getGroupPrefixes
                        // skip.
                        Prefix groupPrefix = new Prefix(getGroup(resultSet.getString("name")), resultSet.getString("prefix"), resultSet.getString("type"));

                        this.groupPrefixes.add(groupPrefix);
                    } else if (resultSet.getString("type").equalsIgnoreCase("USER")) {
                        // The key is lowercased, and getUserPrefix lowercases too, so lookups
                        // match whatever case the row stores.
                        this.userPrefixes.put(resultSet.getString("name").toLowerCase(), resultSet.getString("prefix"));
                    }
                }

                // Runs only after all four tables have loaded, so each online player's attachment
                // is rebuilt from the complete new lists.
                updateAllPlayers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear search ignoring case that returns the first match, or null when no group has that
     * name.
     */
    public Group getGroup(String name) {
        for (Group group : getGroups()) {
            if (group.getName().equalsIgnoreCase(name)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Checks only the player's own USER rows, not groups. For each USER row, the holder is fetched
     * from the player cache and compared with equals, and the permission string is compared
     * ignoring case.
     */
    public boolean hasPermission(Player player, String permission) {
        for (Permission perm : this.permissions) {
            if (perm.getType().equalsIgnoreCase("USER")) {
                UUID uuid = UUID.fromString(perm.getName());
                CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();
                Player permissionHolder = cachedPlayer.getPlayer(uuid);

                if (perm.getPermission().equalsIgnoreCase(permission) && permissionHolder.equals(player)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The permission string is compared ignoring case, but the group name is compared exactly. For
     * example, a row named "VIP" does not match group "vip" here, though getGroupPerms would
     * include it.
     */
    public boolean hasPermission(Group group, String permission) {
        for (Permission perm : this.permissions) {
            if (perm.getType().equalsIgnoreCase("GROUP")) {
                if (perm.getPermission().equalsIgnoreCase(permission)) {
                    if (perm.getName().equals(group.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * What updatePlayerPermissions grants: the player's own rows, and the rows of the player's groups
     * (else the default group) and of their direct parents.
     */
    public boolean playerHasPermission(Player player, String permission) {
        // getUserGroups returns a fresh list, so adding to it here changes no cached state.
        ArrayList<Group> userGroups = getUserGroups(player);
        // With no groups, getPrimaryGroup falls through to the default group. If no group is
        // marked default, nothing is added.
        if (userGroups.isEmpty() && getPrimaryGroup(userGroups) != null) {
            userGroups.add(getPrimaryGroup(userGroups));
        }
        // Loops over a copy because addAll grows userGroups, and adds only direct parents. With
        // vip → member → guest, a vip player is checked against vip and member only.
        for (Group group : new ArrayList<>(userGroups)) {
            userGroups.addAll(getParentGroups(group));
        }
        // Null entries come from parents that did not resolve and are skipped.
        return hasPermission(player, permission) || userGroups.stream().anyMatch(group -> group != null && hasPermission(group, permission));
    }

    /**
     * The player is matched by UUID and the group by equals. Rows with an unresolved side never
     * match.
     */
    public boolean isInGroup(Player player, Group group) {
        for (PlayerInheritance playerInheritance : this.playerInheritances) {
            if (playerInheritance.getChild() != null && playerInheritance.getChild().getUuid().equals(player.getUuid()) && playerInheritance.getParent() != null && playerInheritance.getParent().equals(group)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests one direct link only, so a grandparent gives false.
     */
    public boolean hasParent(Group child, Group parent) {
        for (GroupInheritance groupInheritance : this.groupInheritances) {
            if (groupInheritance.getChild() != null && groupInheritance.getParent() != null && groupInheritance.getChild().equals(child) && groupInheritance.getParent().equals(parent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The prefix text is compared exactly, including case.
     */
    public boolean hasGroupPrefix(Group group, String prefix) {
        for (Prefix groupPrefix : this.groupPrefixes) {
            if (groupPrefix.getGroup() != null && groupPrefix.getGroup().equals(group)) {
                if (groupPrefix.getPrefix().equals(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void addUserPerm(Permission permission, Player player) {
        try {
            // Stores the player as its UUID string in name, with type USER. That is the form
            // getUserPerms and hasPermission(Player, ...) look for.
            PreparedStatement preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("INSERT INTO nm_permissions_permissions(name, permission, type) VALUES (?, ?, ?)");
            preparedStatement.setString(1, player.getUuid().toString());
            preparedStatement.setString(2, permission.getPermission());
            preparedStatement.setString(3, "USER");
            preparedStatement.executeUpdate();
            // reload refreshes the cache and reapplies attachments to everyone online, so while
            // the module value is on the change takes effect at once.
            reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeUserPerm(Permission permission, Player player) {
        try {
            // Deletes every row with this UUID and permission, duplicates included.
            PreparedStatement preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("DELETE FROM nm_permissions_permissions WHERE name=? AND permission=?");
            preparedStatement.setString(1, player.getUuid().toString());
            preparedStatement.setString(2, permission.getPermission());
            preparedStatement.executeUpdate();
            reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addUserGroup(Player player, Group group) {
        try {
            // Player-to-group links share this table with group-to-group links, and the USER type
            // marks this row as a player link.
            PreparedStatement preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("INSERT INTO nm_permissions_inheritances(child, parent, type) VALUES (?, ?, ?)");
            preparedStatement.setString(1, player.getUuid().toString());
            preparedStatement.setString(2, group.getName());
            preparedStatement.setString(3, "USER");
            preparedStatement.executeUpdate();
            reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeUserGroup(Player player, Group group) {
        try {
            // The type keeps the delete to player links only.
            PreparedStatement preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("DELETE FROM nm_permissions_inheritances WHERE child=? AND parent=? AND type=?");
            preparedStatement.setString(1, player.getUuid().toString());
            preparedStatement.setString(2, group.getName());
            preparedStatement.setString(3, "USER");
            preparedStatement.executeUpdate();
            reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserGroup(Player player, Group group) {
        try {
            // Clearing all of the player's USER links first leaves the inserted group as the only
            // one. A player in vip and builder who is set to mod ends in mod alone.
            PreparedStatement preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("DELETE FROM nm_permissions_inheritances WHERE child=? AND type=?");
            preparedStatement.setString(1, player.getUuid().toString());
            preparedStatement.setString(2, "USER");
            preparedStatement.executeUpdate();

            preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("INSERT INTO nm_permissions_inheritances(child, parent, type) VALUES (?, ?, ?)");
            preparedStatement.setString(1, player.getUuid().toString());
            preparedStatement.setString(2, group.getName());
            preparedStatement.setString(3, "USER");
            preparedStatement.executeUpdate();
            reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<Permission> getUserPerms(Player player) {
        ArrayList<Permission> perms = new ArrayList<>();

        for (Permission permission : this.permissions) {
            if (permission.getType().equalsIgnoreCase("USER")) {
                if (permission.getName().equalsIgnoreCase(player.getUuid().toString())) {
                    perms.add(permission);
                }
            }
        }

        return perms;
    }

    @Override
    public ArrayList<Group> getUserGroups(Player player) {
        ArrayList<Group> groups = new ArrayList<>();

        for (PlayerInheritance playerInheritance : this.playerInheritances) {
            // Rows whose player or group is not cached are skipped
            if (playerInheritance.getChild() != null && playerInheritance.getParent() != null) {
                if (playerInheritance.getChild().getUuid().equals(player.getUuid())) {
                    groups.add(playerInheritance.getParent());
                }
            }
        }

        return groups;
    }

    @Override
    public void createGroup(String name) {
        try {
            // A new group is never the default. setDefault is what marks one.
            PreparedStatement preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("INSERT INTO nm_permissions_groups(name, isdefault) VALUES (?, ?)");
            preparedStatement.setString(1, name);
            preparedStatement.setBoolean(2, false);
            preparedStatement.executeUpdate();
            reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeGroup(Group group) {
        try {
            // Drops every link that names the group on either side, both group parents and player
            // memberships, before deleting the group row itself.
            PreparedStatement preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("DELETE FROM nm_permissions_inheritances WHERE child=? OR parent=?");
            preparedStatement.setString(1, group.getName());
            preparedStatement.setString(2, group.getName());
            preparedStatement.executeUpdate();

            preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("DELETE FROM nm_permissions_groups WHERE name=?");
            preparedStatement.setString(1, group.getName());
            preparedStatement.executeUpdate();
            reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addGroupPerm(Group group, Permission permission) {
        try {
            // Group rows carry the group's name and type GROUP, which is what reload matches when
            // it builds each group's permissions.
            PreparedStatement preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("INSERT INTO nm_permissions_permissions(name, permission, type) VALUES (?, ?, ?)");
            preparedStatement.setString(1, group.getName());
            preparedStatement.setString(2, permission.getPermission());
            preparedStatement.setString(3, "GROUP");
            preparedStatement.executeUpdate();
            reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeGroupPerm(Group group, Permission permission) {
        try {
            // Matches on name and permission only, removing every such row.
            PreparedStatement preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("DELETE FROM nm_permissions_permissions WHERE name=? AND permission=?");
            preparedStatement.setString(1, group.getName());
            preparedStatement.setString(2, permission.getPermission());
            preparedStatement.executeUpdate();
            reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addGroupParent(Group child, Group parent) {
        try {
            // Links are stored by group name. Every lookup follows only one level of parents, so a
            // cycle among these rows cannot make them loop.
            PreparedStatement preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("INSERT INTO nm_permissions_inheritances(child, parent, type) VALUES (?, ?, ?)");
            preparedStatement.setString(1, child.getName());
            preparedStatement.setString(2, parent.getName());
            preparedStatement.setString(3, "GROUP");
            preparedStatement.executeUpdate();
            reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeGroupParent(Group child, Group parent) {
        try {
            PreparedStatement preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("DELETE FROM nm_permissions_inheritances WHERE child=? AND parent=? AND type=?");
            preparedStatement.setString(1, child.getName());
            preparedStatement.setString(2, parent.getName());
            preparedStatement.setString(3, "GROUP");
            preparedStatement.executeUpdate();
            reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setGroupParent(Group child, Group parent) {
        try {
            // Removing all of child's GROUP links first leaves parent as its only parent after the
            // insert.
            PreparedStatement preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("DELETE FROM nm_permissions_inheritances WHERE child=? AND type=?");
            preparedStatement.setString(1, child.getName());
            preparedStatement.setString(2, "GROUP");
            preparedStatement.executeUpdate();

            preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("INSERT INTO nm_permissions_inheritances(child, parent, type) VALUES (?, ?, ?)");
            preparedStatement.setString(1, child.getName());
            preparedStatement.setString(2, parent.getName());
            preparedStatement.setString(3, "GROUP");
            preparedStatement.executeUpdate();
            reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addGroupPrefix(Group group, String prefix) {
        try {
            // Only inserts, so a group can hold several prefixes. setGroupPrefix is the form that
            // replaces them.
            PreparedStatement preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("INSERT INTO nm_permissions_prefixes(name, prefix, type) VALUES (?, ?, ?)");
            preparedStatement.setString(1, group.getName());
            preparedStatement.setString(2, prefix);
            preparedStatement.setString(3, "GROUP");
            preparedStatement.executeUpdate();
            reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeGroupPrefix(Group group, String prefix) {
        try {
            PreparedStatement preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("DELETE FROM nm_permissions_prefixes WHERE name=? AND prefix=? AND type=?");
            preparedStatement.setString(1, group.getName());
            preparedStatement.setString(2, prefix);
            preparedStatement.setString(3, "GROUP");
            preparedStatement.executeUpdate();
            reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setGroupPrefix(Group group, String prefix) {
        try {
            // Delete then insert, so the group ends with this single prefix.
            PreparedStatement preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("DELETE FROM nm_permissions_prefixes WHERE name=? AND type=?");
            preparedStatement.setString(1, group.getName());
            preparedStatement.setString(2, "GROUP");
            preparedStatement.executeUpdate();

            preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("INSERT INTO nm_permissions_prefixes(name, prefix, type) VALUES (?, ?, ?)");
            preparedStatement.setString(1, group.getName());
            preparedStatement.setString(2, prefix);
            preparedStatement.setString(3, "GROUP");
            preparedStatement.executeUpdate();
            reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the player's own prefix (the USER row of nm_permissions_prefixes).
     */
    public void setUserPrefix(Player player, String prefix) {
        try {
            // For USER rows, name holds the UUID string, and reload lowercases it into
            // userPrefixes.
            PreparedStatement preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("DELETE FROM nm_permissions_prefixes WHERE name=? AND type=?");
            preparedStatement.setString(1, player.getUuid().toString());
            preparedStatement.setString(2, "USER");
            preparedStatement.executeUpdate();

            preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("INSERT INTO nm_permissions_prefixes(name, prefix, type) VALUES (?, ?, ?)");
            preparedStatement.setString(1, player.getUuid().toString());
            preparedStatement.setString(2, prefix);
            preparedStatement.setString(3, "USER");
            preparedStatement.executeUpdate();
            reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The player's own prefix, or null when there is no USER row for the UUID.
     */
    public String getUserPrefix(UUID uuid) {
        // Reads only the cache, so a prefix written elsewhere shows up after the next reload.
        return this.userPrefixes.get(uuid.toString().toLowerCase());
    }

    /**
     * The first of the given groups, or the default group when the list has none.
     */
    public Group getPrimaryGroup(List<Group> groups) {
        // Null entries, which are unresolved groups, are skipped. The first non-null group wins in
        // list order, and that order follows the order in which the inheritance rows were read.
        for (Group group : groups) {
            if (group != null) {
                return group;
            }
        }
        // If several groups are marked default, the first in the groups list is chosen.
        for (Group group : getGroups()) {
            if (group.isDefaultGroup()) {
                return group;
            }
        }
        return null;
    }

    @Override
    public ArrayList<Group> getGroups() {
        // Returns the live list, not a copy. reload replaces it rather than changing it.
        return this.groups;
    }
    public ArrayList<GroupInheritance> getGroupInheritances() {
        return this.groupInheritances;
    }

    @Override
    public ArrayList<Permission> getGroupPerms(Group group) {
        ArrayList<Permission> perms = new ArrayList<>();

        for (Permission permission : this.permissions) {
            if (permission.getType().equalsIgnoreCase("GROUP")) {
                if (permission.getName().equalsIgnoreCase(group.getName())) {
                    perms.add(permission);
                }
            }
        }

        return perms;
    }

    @Override
    public ArrayList<Group> getParentGroups(Group group) {
        ArrayList<Group> groups = new ArrayList<>();

        // The parents can include null when a parent name did not resolve, so callers filter it or
        // stop on it.
        for (GroupInheritance groupInheritance : this.groupInheritances) {
            if (groupInheritance.getChild() != null) {
                if (groupInheritance.getChild().equals(group)) {
                    groups.add(groupInheritance.getParent());
                }
            }
        }

        return groups;
    }

    public ArrayList<Prefix> getGroupPrefixes(Group group) {
        // Prefixes whose group did not resolve are left out.
        ArrayList<Prefix> groupPrefixes = new ArrayList<>();

        for (Prefix groupPrefix : this.groupPrefixes) {
            if (groupPrefix.getGroup() != null) {
                if (groupPrefix.getGroup().equals(group)) {
                    groupPrefixes.add(groupPrefix);
                }
            }
        }

        return groupPrefixes;
    }

    @Override
    public void setDefault(Group group, boolean isDefault) {
        try {
            if (isDefault == true) {
                PreparedStatement preparedStatement = getNetworkManagerBridge().getMySQL().prepareStatement("UPDATE nm_permissions_groups SET isdefault=? WHERE name=?");
                preparedStatement.setBoolean(1, isDefault);
                preparedStatement.setString(2, group.getName());
                preparedStatement.executeUpdate();
                reload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updatePlayerPermissions(org.bukkit.entity.Player player) {
        // computeIfAbsent keeps one attachment per UUID across calls, so each update reuses and
        // refills it instead of stacking new ones.
        PermissionAttachment permissionAttachment = this.attachments.computeIfAbsent(player.getUniqueId(), uuid -> player.addAttachment(getNetworkManagerBridge()));

        // Loops over a copy of the key set because unsetPermission changes the attachment's map
        // inside the loop. Clearing first drops anything revoked since the last update.
        for (String s : new ArrayList<>(permissionAttachment.getPermissions().keySet())) {
            // On a null key, prints a short marker to the console and returns before anything is
            // granted. The checks further down work the same way.
            if (s == null) {
                Bukkit.getConsoleSender().sendMessage("0");
                return;
            }
            permissionAttachment.unsetPermission(s);
        }

        CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();
        Player nmPlayer = cachedPlayer.getPlayer(player.getUniqueId());
        // A player the cache does not hold (no nm_players row) has no rows of its own, so only the default group.
        ArrayList<Group> userGroups = nmPlayer == null ? new ArrayList<>() : getUserGroups(nmPlayer);
        // A player in no group gets the default group.
        if (userGroups.isEmpty() && getPrimaryGroup(userGroups) != null) {
            userGroups.add(getPrimaryGroup(userGroups));
        }

        // The player's own rows are granted first, then each group's rows and those of its direct
        // parents. Every node is set to true.
        for (Permission permission : nmPlayer == null ? new ArrayList<Permission>() : getUserPerms(nmPlayer)) {
            if (permission == null) {
                Bukkit.getConsoleSender().sendMessage("2");
                return;
            }
            permissionAttachment.setPermission(permission.getPermission(), true);
        }

        for (Group group : userGroups) {
            if (group == null) {
                Bukkit.getConsoleSender().sendMessage("3");
                return;
            }
            // group.getPermissions() is the list built during reload, so it holds the GROUP rows
            // from that load.
            for (Permission permission : group.getPermissions()) {
                if (permission == null) {
                    Bukkit.getConsoleSender().sendMessage("4");
                    return;
                }
                permissionAttachment.setPermission(permission.getPermission(), true);
            }
            // Goes one level only. With vip → member → guest, a vip player gets vip and member
            // permissions but not guest.
            for (Group parentGroup : getParentGroups(group)) {
                if (parentGroup == null) {
                    Bukkit.getConsoleSender().sendMessage("5");
                    return;
                }
                for (Permission permission : parentGroup.getPermissions()) {
                    if (permission == null) {
                        Bukkit.getConsoleSender().sendMessage("6");
                        return;
                    }
                    permissionAttachment.setPermission(permission.getPermission(), true);
                }
            }
        }

        // Recalculates the player's effective permissions after the batch of changes. The tab tag
        // is refreshed only for players the cache holds.
        player.recalculatePermissions();
        if (nmPlayer != null) {
            ((NMCachedPlayer) cachedPlayer).setTabTag(nmPlayer);
        }
    }

    /**
     * Removes the player's attachment and forgets it (on quit and on disable).
     */
    public void removePlayerPermissions(org.bukkit.entity.Player player) {
        // Removes the entry from the map, then detaches it, so a later updatePlayerPermissions
        // creates a fresh attachment.
        PermissionAttachment permissionAttachment = this.attachments.remove(player.getUniqueId());
        if (permissionAttachment != null) {
            player.removeAttachment(permissionAttachment);
        }
    }

    public void updateAllPlayers() {
        // Called at the end of each completed reload, so every online player is rebuilt from the
        // same snapshot.
        for (org.bukkit.entity.Player player : Bukkit.getOnlinePlayers()) {
            updatePlayerPermissions(player);
        }
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
