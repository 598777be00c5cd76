/*
 * Loads permissions, groups and inheritance rows from three MySQL tables into memory and applies
 * them to online players through Bukkit permission attachments. reload() rebuilds the in-memory
 * lists in a fixed order and then calls updateAllPlayers(). updatePlayer() grants a player's own
 * USER permissions, the permissions of each group the player is linked to, and those of each
 * group's direct parents. Lookups scan the lists with case-insensitive name matches. The
 * attachment map is kept across reloads, while the four lists are rebuilt by each one.
 */
package me.Pelvivex.NetworkManagerBridge.permissions;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.Main;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;

public class PermissionManager {

    /**
     * These lists are null until the first reload() runs.
     */
    private ArrayList<Group> groups;
    private ArrayList<Permission> permissions;
    private ArrayList<GroupInheritance> groupInheritances;
    private ArrayList<PlayerInheritance> playerInheritances;
    // The one attachment each player gets from this plugin
    private final HashMap<UUID, PermissionAttachment> attachments = new HashMap<>();

    /**
     * Each call replaces all four lists, so earlier data is dropped. Order matters: groups pick
     * their entries from the loaded permissions, and inheritances look up groups by name. Runs one
     * call at a time, as the timer may start the next one before a slow one ends.
     */
    public synchronized void reload() {
        // The lists are emptied before any query runs, so a failing query leaves only what was
        // loaded up to that point, and players are not updated.
        groups = new ArrayList<>();
        permissions = new ArrayList<>();
        groupInheritances = new ArrayList<>();
        playerInheritances = new ArrayList<>();

        try {
            PreparedStatement preparedStatement = null;

            // Load Permissions
            preparedStatement = Main.getMySQL().prepareStatement("SELECT * FROM nm_permissions_permissions");
            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                // The name column holds the owner, which is a group name for GROUP rows or a
                // player UUID as text for USER rows, as the filters here and in getUserPerms show.
                Permission permission = new Permission(resultSet.getString("permission"));
                permission.setName(resultSet.getString("name"));
                permission.setType(resultSet.getString("type"));
                permissions.add(permission);
            }

            // Load Groups
            preparedStatement = Main.getMySQL().prepareStatement("SELECT * FROM nm_permissions_groups");
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                ArrayList<Permission> perms = new ArrayList<>();
                // Every loaded permission is checked against each group row, ignoring case, so a
                // GROUP permission named "Admin" goes to group "admin".
                for (Permission p : permissions) {
                    if (!p.getType().equalsIgnoreCase("GROUP")) continue;
                    if (!p.getName().equalsIgnoreCase(resultSet.getString("name"))) continue;
                    perms.add(p);
                }
                Group group = new Group(resultSet.getString("name"), perms, resultSet.getBoolean("isdefault"));
                groups.add(group);
            }

            // Load Inheritances
            preparedStatement = Main.getMySQL().prepareStatement("SELECT * FROM nm_permissions_inheritances");
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                // Groups are fully loaded by now, so both names can be resolved. Rows whose type
                // is neither GROUP nor USER are skipped.
                if (resultSet.getString("type").equalsIgnoreCase("GROUP")) {
                    GroupInheritance inheritance = new GroupInheritance(getGroup(resultSet.getString("child")), getGroup(resultSet.getString("parent")));
                    groupInheritances.add(inheritance);
                    // A link is made only when both names resolve; the inheritance record is still
                    // stored when one side is null.
                    if (inheritance.getChild() != null && inheritance.getParent() != null) inheritance.getChild().getInheritances().add(inheritance.getParent());
                } else if (resultSet.getString("type").equalsIgnoreCase("USER")) {
                    // UUID.fromString throws on a malformed child value, which ends the whole load
                    // in the catch block and skips updateAllPlayers().
                    PlayerInheritance playerInheritance = new PlayerInheritance(UUID.fromString(resultSet.getString("child")), getGroup(resultSet.getString("parent")));
                    playerInheritances.add(playerInheritance);
                }
            }

                    // This is reached only when all three queries and every row succeed.
                    updateAllPlayers();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan ignoring case, where the first match wins. It returns null when nothing matches
     * or when name is null.
     */
    public Group getGroup(String name) {
        for (Group group : getGroups()) {
            if (group.getName().equalsIgnoreCase(name)) return group;
        }
        return null;
    }

    public ArrayList<Group> getGroups() {
        return this.groups;
    }

    /**
     * A UUID's toString is lowercase, and the comparison ignores case, so an uppercase UUID stored
     * in the table still matches.
     */
    public ArrayList<Permission> getUserPerms(UUID uuid) {
        ArrayList<Permission> perms = new ArrayList<>();
        for (Permission permission : permissions) {
            if (permission.getType().equalsIgnoreCase("USER") && permission.getName().equalsIgnoreCase(uuid.toString())) perms.add(permission);
        }

        return perms;
    }

    /**
     * Only the player's own USER rows count, not group permissions; the permission string is also
     * compared ignoring case.
     */
    public Boolean hasUserPerm(UUID uuid, String perm) {
        for (Permission permission : permissions) {
            if (permission.getType().equalsIgnoreCase("USER") && permission.getName().equalsIgnoreCase(uuid.toString())) {
                if (permission.getPermission().equalsIgnoreCase(perm)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Parents are added as stored, skipping null ones from unmatched group names.
     */
    public ArrayList<Group> getUserGroups(UUID player) {
        // A player linked twice to the same group gets that group twice, which sets the same
        // permissions again with no other effect.
        ArrayList<Group> groups = new ArrayList<>();
        for (PlayerInheritance playerInheritance : playerInheritances) {
            if (playerInheritance.getChild().equals(player) && playerInheritance.getParent() != null) groups.add(playerInheritance.getParent());
        }
        return groups;
    }

    public void updatePlayer(Player player) {
        // Each call reuses the player's attachment for this plugin (a new one after a new login) and clears it.
        PermissionAttachment permissionAttachment = attachments.get(player.getUniqueId());
        if (permissionAttachment == null || permissionAttachment.getPermissible() != player) attachments.put(player.getUniqueId(), permissionAttachment = player.addAttachment(Main.getInstance()));
        for (String s : permissionAttachment.getPermissions().keySet()) {
            permissionAttachment.unsetPermission(s);
        }

        // Every grant is set to true, so the order of the loops below does not change the result.
        for (Permission permission : getUserPerms(player.getUniqueId())) {
            permissionAttachment.setPermission(permission.getPermission(), true);
        }

        for (Group group : getUserGroups(player.getUniqueId())) {
            for (Permission permission : group.getPermissions()) {
                permissionAttachment.setPermission(permission.getPermission(), true);
            }

            // Only one level of parents is walked. With a chain A→B→C, a member of A gets the
            // permissions of A and B but not C.
            for (Group parent : group.getInheritances()) {
                for (Permission permission : parent.getPermissions()) {
                    permissionAttachment.setPermission(permission.getPermission(), true);
                }
            }
        }

        // Every permission on the attachment is printed to standard output on each update,
        // whatever the debug setting.
        for (String s : permissionAttachment.getPermissions().keySet()) {
            System.out.println("- " + s);
        }

        // The server re-evaluates the player's effective permissions after the attachment changes.
        player.recalculatePermissions();
    }

    public void updateAllPlayers() {
        // The loop walks a copy of the online players, so joins or quits during it don't change
        // the collection being iterated.
        ArrayList<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        for (Player player : players) {
            updatePlayer(player);
        }
    }
}
