/*
 * Holds an in-memory copy of the nm_punishments table as Punishment objects, rebuilt by reload
 * only when the Values cache module reports module_punishments as 1. getType maps numeric type ids
 * to Punishment.Type values, and getPunishment filters the loaded list by type.
 */
package me.Pelvivex.NetworkManagerBridge.cache.modules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridge.modules.punishments.Punishment;

public class CachedPunishment extends CacheModule {

	private NetworkManagerBridge networkManagerBridge;
	private ArrayList<Punishment> punishments;

	public CachedPunishment(NetworkManagerBridge networkManagerBridge) {
		super("Punishments");
		this.networkManagerBridge = networkManagerBridge;
		this.punishments = new ArrayList<>();
	}

	@Override
	public synchronized void reload() {
		// Reads the flag from the Values module, so that module must already be populated; when
		// the flag is not 1, the current list is kept rather than cleared.
		CachedValues cachedValues = (CachedValues) getNetworkManagerBridge().getCacheManager().getModule("Values");
		if (cachedValues.getObject("module_punishments").toString().equalsIgnoreCase("1")) {
			this.punishments.clear();
			try (PreparedStatement ps = getNetworkManagerBridge().getMySQL()
					.prepareStatement("SELECT id,type,uuid,punisher,unbanner,time,end,ip,reason,active,server FROM nm_punishments")) {
				try (ResultSet resultSet = ps.executeQuery()) {
					UUID unbanner;
					long end;
					String server;
					while (resultSet.next()) {
						// Rows whose type id matches no Punishment.Type are skipped.
						if (getType(resultSet.getInt("type")) == null) {
							continue;
						}

						// Nullable columns get defaults: a missing unbanner or server becomes
						// null, and a missing end becomes 0.
						unbanner = null;
						if (resultSet.getObject("unbanner") != null) {
							unbanner = UUID.fromString(resultSet.getString("unbanner"));
						}

						end = 0L;
						if (resultSet.getObject("end") != null) {
							end = resultSet.getLong("end");
						}

						server = null;
						if (resultSet.getObject("server") != null) {
							server = resultSet.getString("server");
						}

						Punishment punishment = new Punishment(resultSet.getInt("id"),
								getType(resultSet.getInt("type")), UUID.fromString(resultSet.getString("uuid")),
								UUID.fromString(resultSet.getString("punisher")), unbanner, resultSet.getLong("time"),
								end, resultSet.getString("ip"), server, resultSet.getString("reason"),
								resultSet.getBoolean("active"));
						this.punishments.add(punishment);
					}
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	public ArrayList<Punishment> getPunishments() {
		return this.punishments;
	}

	public Punishment.Type getType(int id) {
		for (Punishment.Type type : Punishment.Type.values()) {
			if (type.getId() == id) {
				return type;
			}
		}
		return null;
	}

	public ArrayList<Punishment> getPunishment(Punishment.Type type) {
		ArrayList<Punishment> matches = new ArrayList<Punishment>();
		for (Punishment punishment : getPunishments()) {
			if (punishment.getType().equals(type)) {
				matches.add(punishment);
			}
		}
		return matches;
	}

	/**
	 * Next id is the last element's id plus one: a last id of 41 gives 42, and an empty list gives
	 * 1. It depends on the row order returned by the query, not on the highest id.
	 */
	public int getLatestID() {
		if (!this.punishments.isEmpty()) {
			return (this.punishments.get(this.punishments.size() - 1).getId() + 1);
		}
		return 1;
	}

	private NetworkManagerBridge getNetworkManagerBridge() {
		return this.networkManagerBridge;
	}

}
