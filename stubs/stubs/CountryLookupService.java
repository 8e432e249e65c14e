/*
 * Stand-in for the online geo-IP service that ContentUnlocker asks for the country when the SIM
 * gives none. It is not the real service. It answers with the caller's address and a country,
 * {"ip":"...","country":{"name":"...","code":"..."}}, where the code is the field that the app
 * reads. The country is none until a test's own call sets one.
 */
package stubs;

import java.io.IOException;
import java.util.Locale;

public class CountryLookupService
{
	private static volatile String s_sCountryCode = "";

	public static void setCountry(String sCountryCode)
	{
		s_sCountryCode = sCountryCode;
	}

	/** Starts the service; returns its address. */
	public static String start() throws IOException
	{
		return LocalService.start("/api", oExchange -> {
			// Answers the set country, not one looked up from the caller's address.
			String sCode = s_sCountryCode;
			String sName = sCode.isEmpty() ? "" : new Locale("", sCode).getDisplayCountry(Locale.ENGLISH);
			return "{\"ip\":\"" + oExchange.getRemoteAddress().getAddress().getHostAddress() + "\",\"country\":{\"name\":\"" + sName + "\",\"code\":\"" + sCode + "\"}}\n";
		}) + "/api";
	}
}
