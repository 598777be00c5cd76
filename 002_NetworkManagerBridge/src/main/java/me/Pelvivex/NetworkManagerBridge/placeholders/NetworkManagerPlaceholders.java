package me.Pelvivex.NetworkManagerBridge.placeholders;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import me.Pelvivex.NetworkManagerBridge.NetworkManagerBridge;

import org.bukkit.Bukkit;

public class NetworkManagerPlaceholders {

	private NetworkManagerBridge networkManagerBridge;

	public NetworkManagerPlaceholders(NetworkManagerBridge networkManagerBridge){
		this.networkManagerBridge = networkManagerBridge;
	}

	/**
	 * Returns 0 when the query fails; COUNT yields one row, so the loop reads a single value.
	 */
	public int getTotalTickets(){
		int totaltickets = 0;

		try (PreparedStatement ps = getNetworkManagerBridge().getMySQL()
				.prepareStatement("SELECT COUNT(id) FROM nm_tickets_tickets")){
			ResultSet rs = ps.executeQuery();
			while (rs.next()) totaltickets = rs.getInt(1);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return totaltickets;
	}

	/**
	 * Closed tickets are rows with active = 0; open ones use active = 1.
	 */
	public int getClosedTickets() {
		int closedtickets = 0;

		try (PreparedStatement ps = getNetworkManagerBridge().getMySQL()
				.prepareStatement("SELECT COUNT(id) FROM nm_tickets_tickets WHERE active = 0")){
			ResultSet rs = ps.executeQuery();
			while (rs.next()) closedtickets = rs.getInt(1);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return closedtickets;
	}

	public int getOpenTickets() {
		int opentickets = 0;

		try (PreparedStatement ps = getNetworkManagerBridge().getMySQL()
				.prepareStatement("SELECT COUNT(id) FROM nm_tickets_tickets WHERE active = 1")){
			ResultSet rs = ps.executeQuery();
			while (rs.next()) opentickets = rs.getInt(1);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return opentickets;
	}

	/**
	 * Returns at once with one element set to false. The lookup runs asynchronously and sets it to
	 * true only if an account row exists, so callers see true only after that query has finished.
	 */
	public ArrayList<Boolean> hasTicketAccount(String uuid){
		ArrayList<Boolean> bool = new ArrayList<>();
		bool.add(false);
		Bukkit.getScheduler().runTaskAsynchronously(getNetworkManagerBridge(), () -> {
			try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT uuid FROM nm_tickets_accounts WHERE uuid=?")){
				ps.setString(1, uuid);

				ResultSet resultSet = ps.executeQuery();

				//there is a next row!
				if (resultSet.next()) bool.set(0, true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		});
		return bool;
	}

	private NetworkManagerBridge getNetworkManagerBridge(){
		return networkManagerBridge;
	}

}
