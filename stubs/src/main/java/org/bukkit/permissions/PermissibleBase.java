// Stand-in for the Bukkit API: effective permissions of a permissible from op state and attachments.
package org.bukkit.permissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class PermissibleBase implements Permissible {
    private final Permissible opable;
    private final Permissible parent;
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private final Map<String, Boolean> effective = new HashMap<>();

    /** The op state is asked of opable (the player or console this base serves). */
    public PermissibleBase(Permissible opable) {
        this.opable = opable;
        this.parent = opable == null ? this : opable;
    }

    @Override
    public boolean isOp() {
        return opable != null && opable.isOp();
    }

    @Override
    public void setOp(boolean value) {
        if (opable == null) {
            throw new UnsupportedOperationException("Cannot change op value as no ServerOperator is set");
        }
        opable.setOp(value);
    }

    /** An explicit grant or denial wins; an unset permission is granted to operators only (Bukkit's default). */
    @Override
    public synchronized boolean hasPermission(String name) {
        Boolean value = effective.get(name.toLowerCase());
        return value != null ? value : isOp();
    }

    @Override
    public synchronized PermissionAttachment addAttachment(Plugin plugin) {
        PermissionAttachment attachment = new PermissionAttachment(plugin, parent);
        attachments.add(attachment);
        recalculatePermissions();
        return attachment;
    }

    @Override
    public synchronized void removeAttachment(PermissionAttachment attachment) {
        if (!attachments.remove(attachment)) {
            throw new IllegalArgumentException("Given attachment is not part of Permissible object " + parent);
        }
        recalculatePermissions();
    }

    @Override
    public synchronized void recalculatePermissions() {
        effective.clear();
        for (PermissionAttachment attachment : attachments) {
            effective.putAll(attachment.getPermissions());
        }
    }
}
