-- Tables of the NetworkManager database that NetworkManagerBridge reads and writes (MariaDB/MySQL).
-- Times are epoch milliseconds, uuids are the 36-character text form.

CREATE TABLE IF NOT EXISTS nm_values (
    variable VARCHAR(191) NOT NULL PRIMARY KEY,
    value TEXT,
    version VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS nm_languages (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS nm_language_messages (
    language_id INT NOT NULL,
    variable VARCHAR(191) NOT NULL,
    message TEXT,
    version VARCHAR(32),
    PRIMARY KEY (language_id, variable)
);

CREATE TABLE IF NOT EXISTS nm_players (
    uuid CHAR(36) NOT NULL PRIMARY KEY,
    username VARCHAR(16) NOT NULL,
    nickname VARCHAR(64) NOT NULL DEFAULT '',
    language INT NOT NULL DEFAULT 1,
    tagid INT NOT NULL DEFAULT 0,
    ip VARCHAR(64),
    country VARCHAR(64) NOT NULL DEFAULT 'UNDEFINED',
    version INT NOT NULL DEFAULT 0,
    firstlogin BIGINT NOT NULL DEFAULT 0,
    lastlogin BIGINT NOT NULL DEFAULT 0,
    lastlogout BIGINT NOT NULL DEFAULT 0,
    online BOOLEAN NOT NULL DEFAULT FALSE,
    playtime BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS nm_tags (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) NOT NULL,
    tag VARCHAR(255) NOT NULL,
    description VARCHAR(255) NOT NULL DEFAULT '',
    server VARCHAR(64) NOT NULL DEFAULT 'all'
);

CREATE TABLE IF NOT EXISTS nm_servers (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    servername VARCHAR(64) NOT NULL,
    ip VARCHAR(64) NOT NULL,
    port INT NOT NULL,
    motd VARCHAR(255),
    allowed_versions VARCHAR(255),
    restricted BOOLEAN NOT NULL DEFAULT FALSE,
    islobby BOOLEAN NOT NULL DEFAULT FALSE,
    online BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS nm_punishments (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    type INT NOT NULL,
    uuid CHAR(36) NOT NULL,
    punisher CHAR(36) NOT NULL,
    unbanner CHAR(36),
    time BIGINT NOT NULL,
    end BIGINT,
    ip VARCHAR(64),
    reason TEXT,
    active BOOLEAN NOT NULL DEFAULT TRUE,
    server VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS nm_tickets_tickets (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    creator CHAR(36) NOT NULL,
    title VARCHAR(255),
    message TEXT,
    creation BIGINT NOT NULL DEFAULT 0,
    priority INT NOT NULL DEFAULT 0,
    last_answer VARCHAR(64),
    last_update BIGINT NOT NULL DEFAULT 0,
    assigned_from VARCHAR(64),
    assigned_to VARCHAR(64),
    assigned_on BIGINT NOT NULL DEFAULT 0,
    closed_by CHAR(36),
    closed_on BIGINT NOT NULL DEFAULT 0,
    active BOOLEAN NOT NULL DEFAULT TRUE
);

CREATE TABLE IF NOT EXISTS nm_tickets_accounts (
    uuid CHAR(36) NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS nm_sessions (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY
);

-- Permissions: type is GROUP (name/child = group name) or USER (name/child = player uuid).
CREATE TABLE IF NOT EXISTS nm_permissions_groups (
    name VARCHAR(64) NOT NULL PRIMARY KEY,
    isdefault BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS nm_permissions_permissions (
    name VARCHAR(64) NOT NULL,
    permission VARCHAR(191) NOT NULL,
    type VARCHAR(16) NOT NULL
);

CREATE TABLE IF NOT EXISTS nm_permissions_inheritances (
    child VARCHAR(64) NOT NULL,
    parent VARCHAR(64) NOT NULL,
    type VARCHAR(16) NOT NULL
);

CREATE TABLE IF NOT EXISTS nm_permissions_prefixes (
    name VARCHAR(64) NOT NULL,
    prefix VARCHAR(255) NOT NULL,
    type VARCHAR(16) NOT NULL
);
