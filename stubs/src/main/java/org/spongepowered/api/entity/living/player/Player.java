// Stand-in for the Sponge API 7: an online player.
package org.spongepowered.api.entity.living.player;

import org.spongepowered.api.text.channel.MessageReceiver;

public interface Player extends MessageReceiver {

    String getName();
}
