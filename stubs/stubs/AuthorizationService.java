/*
 * Stand-in for the online spreadsheet service that the app asks, on a long press of the menu
 * header, whether this device may export (DocumentMenuActivity.OnUnlockTask). It is not the real
 * service. It serves the values of its one sheet as JSON, {"values": [...]}: a header row, then
 * rows where column 1 is the enabled flag (1 = enabled) and column 5 a device id. It always
 * refuses: no row is enabled for any device, and it has no key and no way to grant.
 */
package stubs;

import java.io.IOException;

public class AuthorizationService
{
	/**
	 * Fixed rows with none enabled, unlike a real sheet, which serves whatever it holds.
	 */
	private static final String[][] k_oSheet = {
		{ "Name", "Enabled", "Email", "Requested", "Note", "Device" },
		{ "Revoked", "0", "", "", "", "revoked" },
	};

	/** Starts the service; returns the address of its sheet's values. */
	public static String start() throws IOException
	{
		return LocalService.start("/v4/spreadsheets/", oExchange -> {
			StringBuilder oRows = new StringBuilder();
			for (String[] oRow : k_oSheet)
				oRows.append(oRows.length() == 0 ? "" : ", ").append("[\"" + String.join("\", \"", oRow) + "\"]");
			return "{\"values\": [" + oRows + "]}\n";
		}) + "/v4/spreadsheets/devices/values/Sheet1?alt=json";
	}
}
