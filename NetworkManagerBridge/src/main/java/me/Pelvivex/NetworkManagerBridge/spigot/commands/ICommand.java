package me.Pelvivex.NetworkManagerBridge.spigot.commands;

/** Classes that implement this provide the basic requirements for a command */
public interface ICommand {

	/**
	 * Check to see if the player is allowed to enter the command.
	 * @param username The player's username
	 * @param permission The permission that should be granted
	 * @return If the user has the permission required
	 */
	public boolean hasPermission(String username, String permission);
}
