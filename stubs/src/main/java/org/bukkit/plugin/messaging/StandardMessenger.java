// Stand-in for the Bukkit API: the messenger; incoming messages go to every listener registered on the channel.
package org.bukkit.plugin.messaging;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class StandardMessenger implements Messenger {
    private final List<Object[]> outgoing = new ArrayList<>();
    private final List<Object[]> incoming = new ArrayList<>();

    @Override
    public synchronized void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        if (!isOutgoingChannelRegistered(plugin, channel)) {
            outgoing.add(new Object[] {plugin, channel});
        }
    }

    @Override
    public synchronized void unregisterOutgoingPluginChannel(Plugin plugin) {
        outgoing.removeIf(r -> r[0] == plugin);
    }

    @Override
    public synchronized void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        // Adds every registration, unlike Bukkit, which rejects a bad or reserved channel name and
        // a registration that already exists; here a duplicate gets each message twice.
        incoming.add(new Object[] {plugin, channel, listener});
    }

    @Override
    public synchronized void unregisterIncomingPluginChannel(Plugin plugin) {
        incoming.removeIf(r -> r[0] == plugin);
    }

    @Override
    public synchronized boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.stream().anyMatch(r -> r[0] == plugin && r[1].equals(channel));
    }

    @Override
    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        List<Object[]> targets;
        synchronized (this) {
            targets = new ArrayList<>(incoming);
        }
        for (Object[] r : targets) {
            if (r[1].equals(channel) && ((Plugin) r[0]).isEnabled()) {
                try {
                    ((PluginMessageListener) r[2]).onPluginMessageReceived(channel, source, message);
                } catch (Throwable t) {
                    ((Plugin) r[0]).getLogger().log(java.util.logging.Level.SEVERE, "Could not pass incoming plugin message to " + r[0], t);
                }
            }
        }
    }
}
