// Stand-in for the Sponge API 7: what messages can be sent to.
package org.spongepowered.api.text.channel;

import org.spongepowered.api.text.Text;

public interface MessageReceiver {

    void sendMessage(Text message);
}
