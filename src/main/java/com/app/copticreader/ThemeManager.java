/*
 * Builds the two fixed themes once, keys them by name, and tracks which one is current. The
 * current theme follows the name stored in user options, which is read at construction and on
 * updateTheme. setTheme changes both the current theme and the stored option.
 */
package com.app.copticreader;

import java.util.HashMap;
import java.util.Set;

public class ThemeManager
{
	private static final String OPEN_SECTION_DARK="open_section_dark.png";
	private static final String CLOSE_SECTION_DARK="close_section_dark.png";
	private static final String OPEN_SECTION_WHITE="open_section_white.png";
	private static final String CLOSE_SECTION_WHITE="close_section_white.png";
	private static final double k_dDefaultColumnHorizEdgeMargin_pct = 1.0;
	private static final double k_dDefaultColumnHorizInterColumnMargin_pct = 3.0;
	public static final String BOOK = "Book";
	public static final String LOW_LIGHT = "Low Light";

	private HashMap<String, Theme> m_oThemes = new HashMap<String, Theme>();
	private Theme m_oCurrentTheme;
	
	public static String getFullImagePath(String sRelativePath)
	{
		// Null passes through, so a theme without an image, such as Low Light's background, keeps
		// null.
		if(sRelativePath == null)
		{
			return sRelativePath;
		}
		
		return "file:///android_asset/images/" + sRelativePath;
	}
	
	public ThemeManager()
	{
		m_oThemes.put(BOOK, createBookTheme());
		m_oThemes.put(LOW_LIGHT, createLowLightTheme());
		// Runs after both themes are registered; otherwise the stored name would not be found and
		// setCurrentTheme would throw.
		updateTheme();
	}
	
	public void updateTheme()
	{
		setCurrentTheme(Globals.Instance().getUserOptions().getTheme());
	}
	
	public Theme getTheme(String sName) { return m_oThemes.get(sName); }
	
	public int getThemeIndex()
	{
		int iThemeIndex=0;
		
		// Position follows HashMap iteration order, not the order the themes were added; returns
		// -1 if the current theme is not in the map.
		for(Theme oTheme : m_oThemes.values())
		{
			if(oTheme == m_oCurrentTheme)
			{
				return iThemeIndex;
			}
			
			++iThemeIndex;
		}
		
		return -1;
	}
	
	public void setTheme(String sThemeName)
	{
		// Selecting the theme first means an unknown name throws before it is saved to user
		// options.
		setCurrentTheme(sThemeName);
		Globals.Instance().getUserOptions().setTheme(sThemeName);
	}
	
	public Set<String> getNames()
	{
		return m_oThemes.keySet();
	}
	
	private void setCurrentTheme(String sName)
	{
		if(!m_oThemes.containsKey(sName))
		{
			// Rejecting unknown names keeps the current theme non-null once construction has
			// succeeded.
			throw new CrException("Theme " + sName + " not found!");
		}
		else
		{
			m_oCurrentTheme = m_oThemes.get(sName);
		}
	}
	
	private Theme createBookTheme()
	{
		return new Theme(BOOK, 
				0x2F4360, 
				0, 
				0x2F4360, 
				0x2F4360,
				0, 
				0, 
				0x2F4360, 
				0x2F4360, 
				0x5F4C2F, 
				0, 
				0x2F4360, 
				0x2F4360, 
				0xD34836, 
				0, 
				0xDBD8C7,
				"book_theme_background.jpg",
				OPEN_SECTION_DARK,
				CLOSE_SECTION_DARK,
				0.5,
				k_dDefaultColumnHorizEdgeMargin_pct,
				k_dDefaultColumnHorizInterColumnMargin_pct);
	}
	
	private Theme createLowLightTheme()
	{
		return new Theme(LOW_LIGHT, 
				0xE32636, 
				0xBBEC5D,			 
				0xFFFF00,
				0xFF8C00,
				0xCCCCCC,
				0xFFFFFF,
				0xFFFF00,
				0xFFFFFF,
				0xADCFFF,
				0xADCFFF,
				0xFFFFFF,
				0xFFFFFF,
				0xD34836,
				0xD3D3D3,
				0,
				null, 
				OPEN_SECTION_WHITE,
				CLOSE_SECTION_WHITE,
				0.7,
				k_dDefaultColumnHorizEdgeMargin_pct,
				k_dDefaultColumnHorizInterColumnMargin_pct);
	}

	public Theme getTheme() { return m_oCurrentTheme; }
}
