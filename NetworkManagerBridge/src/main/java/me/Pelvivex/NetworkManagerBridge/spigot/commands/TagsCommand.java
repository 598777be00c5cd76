/*
 * Handles the tags command. With no arguments, or with a numeric argument, a player who has GUI
 * permission gets the tags menu at page one or at the given page. Any other first argument picks a
 * subcommand that creates, deletes or describes tags, or sets or clears a player's tag. Each
 * subcommand passes the same steps in order: a permission check that accepts the specific node,
 * the tags wildcard node or the admin node; then a private check method that validates the
 * arguments and sends its own error message; then the cache update and a success message. Messages
 * are localized by a language id that defaults to 1 and is replaced by the sending player's stored
 * language.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.commands;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.menus.TagsGUI;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.NMCommand;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTags;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.tags.Tag;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TagsCommand extends NMCommand {


    public TagsCommand(NetworkManagerBridge networkManagerBridge) {
        super(networkManagerBridge, "tags", null, "tag");
    }

    @Override
    public void onExecute(CommandSender commandSender, String[] args) {
        // Fetched once up front so every branch below works on the same cache object.
        CachedTags cachedTags = getNetworkManager().getCacheManager().getCachedTags();
        // Console and other non-player senders keep language id 1, and a player's stored language
        // replaces it; each private helper below resolves this id again on its own.
        Integer lang_id = 1;
        if(commandSender instanceof Player){
            Player bukkitPlayer = (Player) commandSender;
            me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player = getNetworkManager().getPlayer(bukkitPlayer.getUniqueId());
            lang_id = player.getLanguage();
        }

        // With no arguments a player gets page 1 of the tags menu, but only through the gui or
        // admin node, since the tags wildcard node is not checked here. Non-player senders get the
        // help text instead.
        if (args.length == 0) {
            if(commandSender instanceof Player){
                Player p = (Player) commandSender;
                if((p.hasPermission("networkmanager.tags.gui")) || (p.hasPermission("networkmanager.admin"))) {
                    TagsGUI tagsGUI = getNetworkManager().getMenuManager().getTagsGUI();
                    tagsGUI.openTagsGUI(p, 1);
                }else{
                    getNetworkManager().msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_nopermission"));
                }
            }else{
                sendHelp(commandSender);
            }
        }else if(args.length > 0)  {
            // Subcommand names compare case-insensitively, so CREATE and create behave alike.
            if (args[0].equalsIgnoreCase("create")) {
                // The sender is refused only when it has none of the three nodes: the create node,
                // the tags wildcard node or admin. The same pattern guards every subcommand below.
                if((!commandSender.hasPermission("networkmanager.tags.create")) && (!commandSender.hasPermission("networkmanager.tags.*")) && (!commandSender.hasPermission("networkmanager.admin"))) {
                    getNetworkManager().msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_nopermission"));
                    return;
                }
                // Validation runs after the permission check, so a sender without permission never
                // sees usage or existence messages about tags.
                if(!checkTagCreate(args, commandSender)) {
                    return;
                }
                // args[1] is the tag name, args[2] its display text and an optional args[3] the
                // server. For example, create vip [VIP] has three arguments and yields server all,
                // while create vip [VIP] lobby yields lobby. checkTagCreate has already limited
                // the count to 3 or 4, so args[3] exists whenever it is read.
                String server = (args.length == 3) ? "all" : args[3];

                cachedTags.createTag(args[1], args[2], server);
                getNetworkManager().msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_tags_create_success").replace("%tag%", args[2]));
            }else if(args[0].equalsIgnoreCase("delete")) {
                if((!commandSender.hasPermission("networkmanager.tags.delete")) && (!commandSender.hasPermission("networkmanager.tags.*")) && (!commandSender.hasPermission("networkmanager.admin"))) {
                    getNetworkManager().msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_nopermission"));
                    return;
                }
                if(!checkTagDelete(args, commandSender)) {
                    return;
                }

                // The lookup result is used directly because checkTagDelete has just confirmed the
                // name exists. Deletion goes by the tag's id, while the success message echoes the
                // name as typed.
                Tag tag = cachedTags.getTag(args[1]);
                cachedTags.deleteTag(tag.getId());
                getNetworkManager().msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_tags_delete_success").replace("%tag%", args[1]));
            }else if(args[0].equalsIgnoreCase("setdesc") || args[0].equalsIgnoreCase("setdescription")) {
                if((!commandSender.hasPermission("networkmanager.tags.setdescription")) && (!commandSender.hasPermission("networkmanager.tags.*")) && (!commandSender.hasPermission("networkmanager.admin"))) {
                    getNetworkManager().msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_nopermission"));
                    return;
                }
                if(!checkTagSetDescription(args, commandSender)) {
                    return;
                }

                // Joins every word from args[2] onward, adding a space after each one, and the
                // substring calls below drop the last space. For setdesc vip Very Important the
                // builder holds "Very Important " and the stored description is "Very Important".
                // checkTagSetDescription requires at least one word, so the builder is never empty
                // and the substring end never drops below zero.
                StringBuilder description = new StringBuilder();
                for (int i = 2; i < args.length; i++) {
                    description.append(args[i]).append(" ");
                }

                // The literal name all applies the same description to every cached tag, and the
                // success message reports all as the tag.
                if (args[1].equalsIgnoreCase("all")) {
                    for (Tag tag : cachedTags.getTags().values()) {
                        cachedTags.setTagDescription(tag.getName(), description.toString().substring(0,description.toString().length() - 1));
                    }
                    getNetworkManager().msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_tags_setdescription_success").replace("%tag%", args[1]).replace("%description%", description.toString().substring(0,description.toString().length() - 1)));
                } else {
                    cachedTags.setTagDescription(args[1], description.toString().substring(0,description.toString().length() - 1));
                    getNetworkManager().msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_tags_setdescription_success").replace("%tag%", args[1]).replace("%description%", description.toString().substring(0,description.toString().length() - 1)));
                }
            }else if(args[0].equalsIgnoreCase("set")) {
                if((!commandSender.hasPermission("networkmanager.tags.set")) && (!commandSender.hasPermission("networkmanager.tags.*")) && (!commandSender.hasPermission("networkmanager.admin"))) {
                    getNetworkManager().msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_nopermission"));
                    return;
                }
                if(!checkSetPlayerTag(args, commandSender)) {
                    return;
                }
                String username = args[1];
                String tagname = args[2];
                // Both lookups were validated by checkSetPlayerTag, which requires exactly three
                // arguments: set, the player name and the tag name.
                Tag tag = cachedTags.getTag(tagname);
                me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player = getNetworkManager().getPlayer(username);
                // The tag id is written to the player object first and then to the cached player
                // record by UUID, with the false flag passed as is. The success message shows the
                // tag's display text from getTag, not the name that was typed.
                player.setTagid(tag.getId());
                getNetworkManager().getCacheManager().getCachedPlayer().updatePlayerTagID(player.getUuid(), tag.getId(), false);
                getNetworkManager().msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_tags_set_success")
                        .replace("%tag%", tag.getTag())
                        .replace("%playername%", username));
            }else if(args[0].equalsIgnoreCase("unset") || args[0].equalsIgnoreCase("clear")) {
                if((!commandSender.hasPermission("networkmanager.tags.unset")) && (!commandSender.hasPermission("networkmanager.tags.*")) && (!commandSender.hasPermission("networkmanager.admin"))) {
                    getNetworkManager().msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_nopermission"));
                    return;
                }
                if(!checkUnsetPlayerTag(args, commandSender)) {
                    return;
                }
                String username = args[1];
                me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player = getNetworkManager().getPlayer(username);
                // Clearing writes tag id 0 to both the player object and the cached record, in the
                // same order as set.
                player.setTagid(0);
                getNetworkManager().getCacheManager().getCachedPlayer().updatePlayerTagID(player.getUuid(), 0, false);
                getNetworkManager().msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_tags_unset_other_success")
                        .replace("%playername%", username));
            }else{
                // Any other first argument that parses as an int is read as a menu page, so tags 3
                // opens page 3. A non-player sender who gives a number gets no reply, and anything
                // non-numeric prints the help.
                if(isNumber(args[0])) {
                    if(commandSender instanceof Player) {
                        Player p = (Player) commandSender;

                        if ((p.hasPermission("networkmanager.tags.gui")) || (p.hasPermission("networkmanager.admin"))) {
                            TagsGUI tagsGUI = getNetworkManager().getMenuManager().getTagsGUI();
                            String page = args[0];
                            tagsGUI.openTagsGUI(p, Integer.parseInt(page));
                        } else {
                            getNetworkManager().msg(commandSender, getNetworkManager().getMessage(lang_id, "lang_nopermission"));
                        }
                    }
                }else{
                    sendHelp(commandSender);
                }
            }
        }else{
            sendHelp(commandSender);
        }
    }

    /**
     * Prints a fixed, unlocalized header line, then the usage line of each of the five subcommands
     * in the sender's language.
     */
    private void sendHelp(CommandSender sender) {
        Integer lang_id = 1;
        if(sender instanceof Player){
            Player bukkitPlayer = (Player) sender;
            me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player = getNetworkManager().getPlayer(bukkitPlayer.getUniqueId());
            lang_id = player.getLanguage();
        }

        getNetworkManager().msg(sender, "&7NetworkManager Tag System");
        getNetworkManager().msg(sender, getNetworkManager().getMessage(lang_id, "lang_tags_create"));
        getNetworkManager().msg(sender, getNetworkManager().getMessage(lang_id, "lang_tags_delete"));
        getNetworkManager().msg(sender, getNetworkManager().getMessage(lang_id, "lang_tags_setdescription"));
        getNetworkManager().msg(sender, getNetworkManager().getMessage(lang_id, "lang_tags_set"));
        getNetworkManager().msg(sender, getNetworkManager().getMessage(lang_id, "lang_tags_unset_other"));
    }

    /**
     * Sends the matching message and returns false when the count is not 3 or 4, when the display
     * text in args[2] is longer than 15 characters, or when a tag named args[1] already exists.
     * The count test comes first so that args[2] is never read out of range.
     */
    private boolean checkTagCreate(String[] args, CommandSender sender) {
        Integer lang_id = 1;
        if(sender instanceof Player){
            Player bukkitPlayer = (Player) sender;
            me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player = getNetworkManager().getPlayer(bukkitPlayer.getUniqueId());
            lang_id = player.getLanguage();
        }
        CachedTags cachedTags = getNetworkManager().getCacheManager().getCachedTags();

        if((args.length < 3) || (args.length > 4)) {
            getNetworkManager().msg(sender, getNetworkManager().getMessage(lang_id, "lang_tags_create"));
            return false;
        }
        if(args[2].length() > 15) {
            getNetworkManager().msg(sender, getNetworkManager().getMessage(lang_id, "lang_tags_create_toolong").replace("%tag%", args[2]));
            return false;
        }
        if(cachedTags.tagExists(args[1])) {
            getNetworkManager().msg(sender, getNetworkManager().getMessage(lang_id, "lang_tags_exists").replace("%tag%", args[1]));
            return false;
        }
        return true;
    }

    /**
     * Accepts two or three arguments, so one extra word after the name is ignored, and rejects any
     * name the cache does not hold.
     */
    private boolean checkTagDelete(String[] args, CommandSender sender) {
        Integer lang_id = 1;
        if(sender instanceof Player){
            Player bukkitPlayer = (Player) sender;
            me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player = getNetworkManager().getPlayer(bukkitPlayer.getUniqueId());
            lang_id = player.getLanguage();
        }
        CachedTags cachedTags = getNetworkManager().getCacheManager().getCachedTags();
        if((args.length < 2) || (args.length > 3)) {
            getNetworkManager().msg(sender, getNetworkManager().getMessage(lang_id, "lang_tags_delete"));
            return false;
        }
        if(!cachedTags.tagExists(args[1])) {
            getNetworkManager().msg(sender, getNetworkManager().getMessage(lang_id, "lang_tags_invalid").replace("%tag%", args[1]));
            return false;
        }


        return true;
    }

    /**
     * Lets the name all through even when no tag has that name, because onExecute treats all as
     * every tag.
     */
    private boolean checkTagSetDescription(String[] args, CommandSender sender) {
        Integer lang_id = 1;
        if(sender instanceof Player){
            Player bukkitPlayer = (Player) sender;
            me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player = getNetworkManager().getPlayer(bukkitPlayer.getUniqueId());
            lang_id = player.getLanguage();
        }
        CachedTags cachedTags = getNetworkManager().getCacheManager().getCachedTags();

        // At least 3 args: every word after the tag name is joined into the description.
        if (args.length < 3) {
            getNetworkManager().msg(sender, getNetworkManager().getMessage(lang_id, "lang_tags_setdescription"));
            return false;
        }
        if ((!cachedTags.tagExists(args[1]) && (!args[1].equalsIgnoreCase("all")))) {
            getNetworkManager().msg(sender, getNetworkManager().getMessage(lang_id, "lang_tags_invalid").replace("%tag%", args[1]));
            return false;
        }

        return true;
    }

    /**
     * The two-sided length test means exactly three arguments. The target player is checked before
     * the tag, so when both are wrong only the player error is shown.
     */
    private boolean checkSetPlayerTag(String[] args, CommandSender sender) {
        Integer lang_id = 1;
        if(sender instanceof Player){
            Player bukkitPlayer = (Player) sender;
            me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player = getNetworkManager().getPlayer(bukkitPlayer.getUniqueId());
            lang_id = player.getLanguage();
        }
        CachedTags cachedTags = getNetworkManager().getCacheManager().getCachedTags();

        if ((args.length < 3) || (args.length > 3)) {
            getNetworkManager().msg(sender, getNetworkManager().getMessage(lang_id, "lang_tags_set"));
            return false;
        }

        if (getNetworkManager().getPlayer(args[1]) == null) {
            getNetworkManager().msg(sender, getNetworkManager().getMessage(lang_id, "lang_target_invalid").replace("%playername%", args[1]));
            return false;
        }

        if (!cachedTags.tagExists(args[2])) {
            getNetworkManager().msg(sender, getNetworkManager().getMessage(lang_id, "lang_tags_invalid").replace("%tag%", args[2]));
            return false;
        }

        return true;
    }

    /**
     * Accepts two or three arguments and checks only that the target player resolves by name, so a
     * player who has no tag still passes.
     */
    private boolean checkUnsetPlayerTag(String[] args, CommandSender sender) {
        Integer lang_id = 1;
        if(sender instanceof Player){
            Player bukkitPlayer = (Player) sender;
            me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player = getNetworkManager().getPlayer(bukkitPlayer.getUniqueId());
            lang_id = player.getLanguage();
        }

        if ((args.length < 2) || (args.length > 3)) {
            getNetworkManager().msg(sender, getNetworkManager().getMessage(lang_id, "lang_tags_unset_other"));
            return false;
        }

        if (getNetworkManager().getPlayer(args[1]) == null) {
            getNetworkManager().msg(sender, getNetworkManager().getMessage(lang_id, "lang_target_invalid").replace("%playername%", args[1]));
            return false;
        }

        return true;
    }

    /**
     * Uses Integer.parseInt as the test, so signed values such as -2 or +4 count as numbers, while
     * values beyond the int range or text with spaces do not. onExecute parses the same text again
     * once this returns true.
     */
    private boolean isNumber(String text) {
        try {
            Integer.parseInt(text);
        } catch (NumberFormatException ex) {
            return false;
        }
        return true;
    }
}
