// Stand-in for the Sponge API 7: the server console.
package org.spongepowered.api.command.source;

import org.spongepowered.api.text.channel.MessageReceiver;

public interface ConsoleSource extends MessageReceiver {
}
