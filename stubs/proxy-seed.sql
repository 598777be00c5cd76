-- Stand-in for the data the proxy's NetworkManager writes: module flags, one language and its messages.
-- Loads into a database created from NetworkManagerBridge/src/main/resources/schema.sql; loading it twice changes nothing.
SET NAMES utf8mb4;

INSERT IGNORE INTO nm_values (variable, value) VALUES
    ('module_punishments', '1'),
    ('module_reports', '1'),
    ('module_lookup', '1'),
    ('module_tps', '1'),
    ('module_tags', '1'),
    ('module_help_command', '1'),
    ('module_servermanager', '1'),
    ('module_tickets', '1'),
    ('module_playercolors', '1'),
    ('module_permissions_spigot', '1'),
    ('module_permissions', '1'),
    ('module_customtablist', '1'),
    ('module_proxy_only', '0'),
    ('setting_proxy_only_allowed_ips', '127.0.0.1'),
    ('setting_servermode', 'ONLINE'),
    -- older classes read these messages from nm_values
    ('lang_customtablist_format', '&7%playername%'),
    ('lang_maxplayers_amount', '100'),
    ('lang_tabheader_timeformat', '%h%h %m%m %s%s');

INSERT IGNORE INTO nm_languages (id, name) VALUES (1, 'English');

INSERT IGNORE INTO nm_language_messages (language_id, variable, message) VALUES
    (1, 'lang_prefix', '&c&lNetworkManager &8»&7'),
    (1, 'lang_nopermission', '&cYou do not have permission to do this.'),
    (1, 'lang_server_invalid', '&7The server &c%servername% &7does not exist.'),
    (1, 'lang_target_invalid', '&7The player &c%playername% &7is unknown.'),
    (1, 'lang_online', '&aOnline'),
    (1, 'lang_offline', '&cOffline'),
    (1, 'lang_date_format', 'dd-MM-yyyy'),
    (1, 'lang_datetime_format', 'dd-MM-yyyy HH:mm:ss'),
    (1, 'lang_lookup_datetime_format', 'dd-MM-yyyy HH:mm'),
    (1, 'lang_tabheader_timeformat', '%h%h %m%m %s%s'),
    (1, 'lang_customtablist_format', '&7%playername%'),
    (1, 'lang_maxplayers_amount', '100'),
    (1, 'lang_playtime_list', '&7%playername%&8: &c%playtime%'),
    (1, 'lang_proxy_only_kick', '&c&lNetworkManager%newline%&7Please join through the network proxy.'),
    (1, 'lang_reports_closed', '&7Report &c#%id% &7has been closed.'),
    (1, 'lang_tps_message_1', '&c&lNetworkManager &7Spigot statistics'),
    (1, 'lang_gtps_message_2', '&7TPS: &c%tps%'),
    (1, 'lang_gtps_message_3', '&7Max memory: &c%maxmemory% MB'),
    (1, 'lang_gtps_message_4', '&7Free memory: &c%freememory% MB'),
    (1, 'lang_gtps_message_5', '&7Total memory: &c%totalmemory% MB'),
    (1, 'lang_gtps_message_6', '&7Uptime: &c%uptime%'),
    (1, 'lang_gtps_message_7', '&7Used memory: &c%usedmemory% MB'),
    (1, 'lang_tags_create', '&7Usage: &c/tags create <name> <tag> [server]'),
    (1, 'lang_tags_create_success', '&7Created the tag &c%tag%&7.'),
    (1, 'lang_tags_create_toolong', '&7The tag &c%tag% &7is longer than 15 characters.'),
    (1, 'lang_tags_delete', '&7Usage: &c/tags delete <name>'),
    (1, 'lang_tags_delete_success', '&7Deleted the tag &c%tag%&7.'),
    (1, 'lang_tags_exists', '&7The tag &c%tag% &7already exists.'),
    (1, 'lang_tags_invalid', '&7The tag &c%tag% &7does not exist.'),
    (1, 'lang_tags_setdescription', '&7Usage: &c/tags setdesc <name|all> <description>'),
    (1, 'lang_tags_setdescription_success', '&7The description of &c%tag% &7is now &c%description%&7.'),
    (1, 'lang_tags_set', '&7Usage: &c/tags set <player> <name>'),
    (1, 'lang_tags_set_success', '&7The tag of &c%playername% &7is now %tag%&7.'),
    (1, 'lang_tags_unset_other', '&7Usage: &c/tags unset <player>'),
    (1, 'lang_tags_unset_other_success', '&7Cleared the tag of &c%playername%&7.'),
    (1, 'lang_tags_change', '%pluginprefix% &7Your tag is now %tag%&7.'),
    (1, 'lang_tags_clear', '%pluginprefix% &7Your tag has been cleared.'),
    (1, 'lang_tags_nopermission', '%pluginprefix% &7You may not use the tag %tag%&7.'),
    (1, 'time_year', 'year'),
    (1, 'time_years', 'years'),
    (1, 'time_month', 'month'),
    (1, 'time_months', 'months'),
    (1, 'time_week', 'week'),
    (1, 'time_weeks', 'weeks'),
    (1, 'time_day', 'day'),
    (1, 'time_days', 'days'),
    (1, 'time_hour', 'hour'),
    (1, 'time_hours', 'hours'),
    (1, 'time_minute', 'minute'),
    (1, 'time_minutes', 'minutes'),
    (1, 'time_second', 'second'),
    (1, 'time_seconds', 'seconds');

-- players the proxy has seen (their offline-mode uuids), and the servers it knows
INSERT IGNORE INTO nm_players (uuid, username, ip, firstlogin, lastlogin, online, playtime) VALUES
    ('5627dd98-e6be-3c21-b8a8-e92344183641', 'Steve', '127.0.0.1', 1700000000000, 1700000000000, 1, 3600000),
    ('36532b5e-c442-3dbb-a24c-c7e55d0f979a', 'Alex', '127.0.0.1', 1700000000000, 1700000000000, 0, 7200000);

INSERT IGNORE INTO nm_servers (id, servername, ip, port, motd, allowed_versions, restricted, islobby, online) VALUES
    (1, 'lobby', '127.0.0.1', 25566, 'Lobby', '1.8, 1.12.2', 0, 1, 1),
    (2, 'survival', '127.0.0.1', 25567, 'Survival', '1.12.2', 0, 0, 1);
