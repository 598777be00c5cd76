// Stand-in for the Bukkit API: wraps an exception thrown by an event handler.
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable cause) {
        super(cause);
    }
}
