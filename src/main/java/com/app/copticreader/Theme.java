/*
 * Holds one color theme's CSS declaration strings and opaque view colors, all precomputed in the
 * constructor from 0xRRGGBB integers. Each color is split into red, green and blue bytes and
 * formatted as a CSS declaration. Silent variants blend each byte toward the background by the
 * silent scale factor. The getters for priest titles, text and antiphonetic text pick the scroll
 * or slideshow variant by reading the slideshow option on every call, so switching mode needs no
 * rebuilt theme.
 */
package com.app.copticreader;

public class Theme
{
	private String m_sPriestRoleTitle_Scroll;
	private String m_sPriestRoleTitle_Slideshow;
	private String m_sSilentPriestRoleTitle_Scroll;
	private String m_sSilentPriestRoleTitle_Slideshow;
	private String m_sPeopleRoleTitle;
	private String m_sDeaconRoleTitle;
	private String m_sText_Scroll;
	private String m_sText_Slideshow;
	/**
	 * Opaque Android color for silent text, derived only from the scroll text color.
	 */
	private int m_iSilentText;
	private String m_sSilentText_Scroll;
	private String m_sSilentText_Slideshow;
	private String m_sSilentDeaconRoleTitle;
	private String m_sSilentPeopleRoleTitle;
	/**
	 * Weight given to the foreground color when blending silent colors: 1.0 keeps the color
	 * unchanged, and 0.0 yields the background.
	 */
	private double m_dSilentScaleFactor;
	private String m_sComment;
	private String m_sSilentComment;
	private String m_sTitle;
	private String m_sSubtitleTitle;
	private String m_sSilentTitle;
	private String m_sName;
	private String m_sAntiphoneticText_Scroll;
	private String m_sAntiphoneticText_Slideshow;
	private String m_sLinkDocument;
	private int m_iLinkDocument;
	private String m_sRefrainText;
	private String m_sConclusionText;
	private String m_sBackground;
	private String m_sSectionBorder;
	private String m_sOpenSectionImagePath;
	private String m_sCloseSectionImagePath;
	private int m_iBackground;
	private String m_sBackgroundImage;  
	private double m_dColumnHorizEdgeMargin_pct;
	private double m_dColumnHorizInterColumnMargin_pct;
	
	public Theme(String sName, 
			int iPriestRoleTitle_Scroll, 
			int iPriestRoleTitleSlideshow, 
			int iDeaconRoleTitle,
			int iPeopleRoleTitle,
			int iText_Scroll,
			int iText_Slideshow,
			int iComment,
			int iTitle,
			int iAntiphoneticTextColor_Scroll,
			int iAntiphoneticTextColor_Slideshow,
			int iSubtitleTitle,
			int iRefrainText,
			int iLinkDocument,
			int iSectionBorder,
			int iBackground,
			String sBackgroundImage,
			String sOpenSectionImagePath,
			String sCloseSectionImagePath,
			double dSilentScaleFactor,
			double dColumnHorizEdgeMargin,
			double dColumnHorizInterColumnMargin)
	{
		m_sName = sName;
		// These two fields must be set before any generate call, because silent colors read the
		// scale factor and every color blend reads the background.
		m_dSilentScaleFactor = dSilentScaleFactor;
		m_iBackground = iBackground;
		// A null image name stays null, which getBackgroundImage turns into an empty string.
		m_sBackgroundImage = ThemeManager.getFullImagePath(sBackgroundImage);
		
		m_sPriestRoleTitle_Scroll = generateColor(iPriestRoleTitle_Scroll);
		m_sSilentPriestRoleTitle_Scroll = generateSilentColor(iPriestRoleTitle_Scroll);
		m_sPriestRoleTitle_Slideshow = generateColor(iPriestRoleTitleSlideshow);
		m_sSilentPriestRoleTitle_Slideshow = generateSilentColor(iPriestRoleTitleSlideshow);
		
		m_sDeaconRoleTitle = generateColor(iDeaconRoleTitle);
		m_sSilentDeaconRoleTitle = generateSilentColor(iDeaconRoleTitle);
		m_sPeopleRoleTitle = generateColor(iPeopleRoleTitle);
		m_sSilentPeopleRoleTitle = generateSilentColor(iPeopleRoleTitle);
		
		m_sText_Scroll = generateColor(iText_Scroll);
		m_sText_Slideshow = generateColor(iText_Slideshow);
		m_sSilentText_Scroll = generateSilentColor(iText_Scroll);
		m_sSilentText_Slideshow = generateSilentColor(iText_Slideshow);
		m_iSilentText = getScaledViewColor(iText_Scroll, m_dSilentScaleFactor);
		
		m_sComment = generateColor(iComment);
		m_sSilentComment = generateSilentColor(iComment);
		
		m_sTitle = generateColor(iTitle);
		// Silent titles differ from the other silent colors by also turning italic.
		m_sSilentTitle = generateSilentColor(iTitle) + "font-style:italic;";
		
		m_sAntiphoneticText_Scroll = generateColor(iAntiphoneticTextColor_Scroll);
		m_sAntiphoneticText_Slideshow = generateColor(iAntiphoneticTextColor_Slideshow);
		
		m_sSubtitleTitle = generateColor(iSubtitleTitle);
		
		m_sRefrainText = generateColor(iRefrainText) + "font-style:italic;";
		m_sConclusionText = "font-style:italic;";
		
		// The raw link color is kept for getViewLinkDocument, which needs an integer rather than
		// CSS.
		m_iLinkDocument = iLinkDocument;
		m_sLinkDocument = generateColor(iLinkDocument) + "font-weight:bold;";
		m_sSectionBorder = generateBorderColor(iSectionBorder);
		m_sBackground = generateBackgroundColor(m_iBackground);
		m_sOpenSectionImagePath = ThemeManager.getFullImagePath(sOpenSectionImagePath);
		m_sCloseSectionImagePath = ThemeManager.getFullImagePath(sCloseSectionImagePath);
		
		m_dColumnHorizEdgeMargin_pct = dColumnHorizEdgeMargin;
		m_dColumnHorizInterColumnMargin_pct = dColumnHorizInterColumnMargin;		
	}
	
	private String generateBackgroundColor(int iColor) { return generateWithScale("background-color", iColor, 1.0); }
	private String generateBorderColor(int iColor) { return generateWithScale("border-color", iColor, 1.0); }
	private String generateColor(int iColor) { return generateWithScale("color", iColor, 1.0); }
	private String generateSilentColor(int iColor) { return generateWithScale("color", iColor, m_dSilentScaleFactor); }
	
	private String generateWithScale(String value, int iColor, double dScaleFactor)
	{
		// Builds a declaration such as background-color:#...; from the property name and the three
		// formatted bytes.
		return value + ":#" + scaleColor(iColor, dScaleFactor) + ";";
	}

	private String scaleColor(int iColor, double dScaleFactor)
	{
		// Blends each channel separately against the matching channel of the background; with a
		// factor of 1.0 the background term drops out.
		return	scaleColorComponent(getRed(iColor), getRed(m_iBackground), dScaleFactor)
				+ scaleColorComponent(getGreen(iColor), getGreen(m_iBackground), dScaleFactor)
				+ scaleColorComponent(getBlue(iColor), getBlue(m_iBackground), dScaleFactor);
	}

	private String scaleColorComponent(int iColor, int iBackgroundColor, double dScaleFactor)
	{
		// Linear blend truncated toward zero: Book's text red 0x2F (47) against background red
		// 0xDB (219) at factor 0.5 gives (int)(23.5 + 109.5) = 133 before hex formatting.
		return StringFormatter.formatHexByte((int) (iColor * dScaleFactor + iBackgroundColor * (1.0 - dScaleFactor)));
	}
	
	private int getScaledViewColor(int iColor, double dScaleFactor)
	{
		// Reads the three concatenated bytes back as one hex number, then sets the alpha byte so
		// the view color is fully opaque.
		return Integer.parseInt(scaleColor(iColor, dScaleFactor), 16) | 0xff000000; 
	}

	private boolean isSlideShowMode()
	{
		return Globals.Instance().getUserOptions().isSlideShowMode();
	}
	
	public String getPriestRoleTitle(boolean bSilent)
	{		
		// The slideshow option is read on each call, so the same theme answers differently once
		// the user switches mode.
		return bSilent ? (isSlideShowMode() ? m_sSilentPriestRoleTitle_Slideshow : m_sSilentPriestRoleTitle_Scroll) : 
			(isSlideShowMode() ? m_sPriestRoleTitle_Slideshow : m_sPriestRoleTitle_Scroll);
	}
	
	public String getText(boolean bSilent)
	{
		return bSilent ? (isSlideShowMode() ? m_sSilentText_Slideshow : m_sSilentText_Scroll) : 
			(isSlideShowMode() ? m_sText_Slideshow : m_sText_Scroll);
	}
	
	public String getAntiphoneticText()
	{
		return isSlideShowMode() ? m_sAntiphoneticText_Slideshow : m_sAntiphoneticText_Scroll;
	}
	
	private int getBlue(int iColor)
	{
		return iColor & 0xFF;
	}
	
	private int getGreen(int iColor)
	{
		// Masks the middle byte and shifts it down, so 0x2F4360 yields 0x43.
		return (iColor & 0xFF00) >> 8;
	}

	private int getRed(int iColor)
	{
		// 0x2F4360 yields 0x2F; bits above 0xFFFFFF are ignored by all three extractors.
		return (iColor & 0xFF0000) >> 16;
	}
	
	public String getName() { return m_sName; }
	public String getBackground() { return m_sBackground; }
	public String getBackgroundImage() 
	{ 
		// Themes without an image return an empty declaration rather than a url built from null.
		if(m_sBackgroundImage == null)
		{
			return "";
		}
		
		TextScaler scaler = Globals.Instance().getTextScaler();
		// Converting 40px to dp and back through the same density returns 40, up to float
		// rounding; the result is used for both tile width and height.
		String sSize = StringFormatter.formatDouble30(scaler.dpToPx(scaler.pxToDpTag(40))) + "px ";
		return "background-image:url('" + m_sBackgroundImage + "');background-repeat:repeat;background-size: " + sSize + " " + sSize;
	}
	
	public String getOpenSectionImagePath() { return m_sOpenSectionImagePath; }
	public String getCloseSectionImagePath() { return m_sCloseSectionImagePath; }
	/**
	 * Adds a full alpha byte because the stored background has none.
	 */
	public int getViewBackground(){ return 0xFF000000 | m_iBackground; }
	public String getDeaconRoleTitle(boolean bSilent) { return bSilent ? m_sSilentDeaconRoleTitle : m_sDeaconRoleTitle; }
	public String getPeopleRoleTitle(boolean bSilent) { return bSilent ? m_sSilentPeopleRoleTitle : m_sPeopleRoleTitle; }
	public int getViewSilentText() { return m_iSilentText; }
	public String getComment(boolean bSilent) { return bSilent ? m_sSilentComment : m_sComment; }
	public String getTitle(boolean bSilent) { return bSilent ? m_sSilentTitle : m_sTitle; }
	public String getSubtitleTitle() { return m_sSubtitleTitle; }	
	public String getLinkDocument() { return m_sLinkDocument; }
	public int getViewLinkDocument(){ return 0xFF000000 | m_iLinkDocument; }
	public String getSectionBorder(){ return m_sSectionBorder; }
	public String getRefrainText(){ return m_sRefrainText; }
	public String getConclusionText(){ return m_sConclusionText; }
	public double getColumnHorizEdgeMargin() { return m_dColumnHorizEdgeMargin_pct; }	
	public double getColumnHorizInterColumnMargin() { return m_dColumnHorizInterColumnMargin_pct; }
}
