/*
 * Decides once, at construction, whether content is unlocked, by matching the user's country code
 * against a fixed list. The country comes first from the SIM country and, only if that is empty,
 * from an IP lookup over HTTP. Each source's answer is cached in UserOptions, so later instances
 * reuse it without asking the device or the network again. The result is kept in m_bUnlocked and
 * is not recomputed for the life of the object.
 */
package com.app.copticreader;

import java.util.ArrayList;

public class ContentUnlocker
{
	private ArrayList<String> m_oUnlockedCountries;
	private boolean m_bUnlocked;
	
	public ContentUnlocker()
	{
		// Each country appears as both its two-letter and its three-letter code, so a match
		// succeeds whichever form a source returns.
		m_oUnlockedCountries = new ArrayList<String>();
		m_oUnlockedCountries.add("EG"); // Egypt
		m_oUnlockedCountries.add("EGY");
		m_oUnlockedCountries.add("ET"); // Ethiopia
		m_oUnlockedCountries.add("ETH");
		m_oUnlockedCountries.add("FJ"); // Fiji
		m_oUnlockedCountries.add("FJI");
		m_oUnlockedCountries.add("KR"); // South Korea
		m_oUnlockedCountries.add("KOR");
		m_oUnlockedCountries.add("TW"); // Taiwan
		m_oUnlockedCountries.add("TWN");
		m_oUnlockedCountries.add("HK"); // Hong Kong
		m_oUnlockedCountries.add("HKG");
		m_oUnlockedCountries.add("CN"); // China
		m_oUnlockedCountries.add("CHN");
		m_oUnlockedCountries.add("PH"); // Philippines
		m_oUnlockedCountries.add("PHL");
		m_oUnlockedCountries.add("MY"); // Malaysia
		m_oUnlockedCountries.add("MYS");
		m_oUnlockedCountries.add("KH"); // Cambodia
		m_oUnlockedCountries.add("KHM");
		m_oUnlockedCountries.add("VN"); // Vietnam
		m_oUnlockedCountries.add("VNM");
		m_oUnlockedCountries.add("LA"); // Laos
		m_oUnlockedCountries.add("LAO");
		m_oUnlockedCountries.add("NP"); // Nepal
		m_oUnlockedCountries.add("NPL");
		m_oUnlockedCountries.add("BD"); // Bangladesh
		m_oUnlockedCountries.add("BGD");
		m_oUnlockedCountries.add("ZW"); // Zimbabwe
		m_oUnlockedCountries.add("ZWE");
		m_oUnlockedCountries.add("RW"); // Rwanda
		m_oUnlockedCountries.add("RWA");
		m_oUnlockedCountries.add("BI"); // Burundi
		m_oUnlockedCountries.add("BDI");
		m_oUnlockedCountries.add("TG"); // Togo
		m_oUnlockedCountries.add("TGO");
		m_oUnlockedCountries.add("CI"); // Côte d'Ivoire (Ivory Coast)
		m_oUnlockedCountries.add("CIV");
		m_oUnlockedCountries.add("CM"); // Cameroon
		m_oUnlockedCountries.add("CMR");
		m_oUnlockedCountries.add("SD"); // Sudan
		m_oUnlockedCountries.add("SDN");
		m_oUnlockedCountries.add("SS"); // South Sudan
		m_oUnlockedCountries.add("SSD");
		m_oUnlockedCountries.add("ID"); // Indonesia
		m_oUnlockedCountries.add("IDN");
		m_oUnlockedCountries.add("UG"); // Uganda
		m_oUnlockedCountries.add("UGA");
		m_oUnlockedCountries.add("NA"); // Namibia
		m_oUnlockedCountries.add("NAM");
		m_oUnlockedCountries.add("GH"); // Ghana
		m_oUnlockedCountries.add("GHA");
		m_oUnlockedCountries.add("GA"); // Gabon
		m_oUnlockedCountries.add("GAB");
		m_oUnlockedCountries.add("LR"); // Liberia
		m_oUnlockedCountries.add("LBR");
		m_oUnlockedCountries.add("KE"); // Kenya
		m_oUnlockedCountries.add("KEN");

		checkUnlock();
	}
	
	/**
	 * Upper-cases the input first because every stored code is upper-case, so "eg" matches "EG".
	 */
	private boolean isUnlockedCountry(String sCode)
	{
		sCode = sCode.toUpperCase();
		return m_oUnlockedCountries.contains(sCode);
	}
		
	/**
	 * Returns the SIM country cached in UserOptions if it is non-empty. Otherwise it asks the
	 * device and caches a non-empty answer. An empty answer is not cached, so the next call asks
	 * again.
	 */
	private String updateSimCountry()
	{
    Globals core = Globals.Instance();
		UserOptions oUserOptions = core.getUserOptions();
		
		String sCountryCode = oUserOptions.getSimCountry();
		if(sCountryCode.length() > 0)
			return sCountryCode;

		DeviceId oDeviceId = core.getDeviceId();
		sCountryCode = oDeviceId.getSimCountry();
		if(sCountryCode != null && sCountryCode.length() > 0)
			oUserOptions.setSimCountry(sCountryCode);

		return sCountryCode;
	}
	
	/**
	 * Same caching rule as updateSimCountry: a non-empty stored value wins, and only a non-empty
	 * fetched value is saved.
	 */
	private String updateIpCountry()
	{
		UserOptions oUserOptions = Globals.Instance().getUserOptions();
		String sCountryCode = oUserOptions.getIpCountry();
		if(sCountryCode.length() > 0)
			return sCountryCode;

		HtmlReader oHtmlReader = new HtmlReader();
		// The lookup address can be overridden with the copticreader.country.url system property.
		String sHtml = oHtmlReader.getHtml(System.getProperty("copticreader.country.url", "http://geoip.nekudo.com/api"));

		// The code is piece 13 of a split on double quotes, which is the text between the 13th and
		// 14th quote characters, so it depends on a fixed response layout. A response with fewer
		// pieces gives an empty string.
		String[] oArray = sHtml.split("\"");
		if(oArray.length < 14)
			return "";
						
		sCountryCode = oArray[13];

		if(sCountryCode != null && sCountryCode.length() > 0)
			oUserOptions.setIpCountry(sCountryCode);
		
		return sCountryCode;
	}
	
	/**
	 * The SIM country takes priority: if it is non-empty, the IP lookup is skipped even when that
	 * country is not in the list. If both sources are empty, content stays locked.
	 */
	private void checkUnlock()
	{
		m_bUnlocked = false;
		String sCountryCode = updateSimCountry();
		if(sCountryCode.length() > 0)
		{
			SdCard.log("[TM] Country code = '" + sCountryCode + "'.");
			m_bUnlocked = isUnlockedCountry(sCountryCode);
			return;
		}
		
		sCountryCode = updateIpCountry();
		if(sCountryCode.length() > 0)
		{
			SdCard.log("[IP] Country code = '" + sCountryCode + "'.");
			m_bUnlocked = isUnlockedCountry(sCountryCode);
		}
	}
		
	public boolean isUnlocked()
	{
		return m_bUnlocked;
	}
}
