package me.Pelvivex.NetworkManagerBridge.spigot.commands;

/** An enumeratoin that is used in command result handling */
public enum CommandResult {

    /** If the command passed handling and execution */
    success,

    /** If the command was entered without the required permission */
    noPermission,

    /** If the command doesn't match anything in the command list */
    noMatch

}
