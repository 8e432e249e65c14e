package com.app.copticreader;

import com.app.copticreader.tags.Language;
import com.app.copticreader.tags.Section;
import com.app.copticreader.tags.Tag;
import com.app.copticreader.tags.Title;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

public class StateManager
{
    private boolean m_bSilent;
    private int m_iSilent;
    private String m_sRole;
    private String m_sSwitchLiturgySeason;
    private String m_sDisplayedRole;
    // Current section
    private Section m_oSection;
    // These are the sections on this document page
    private ArrayList<SectionInfo> m_oSections;
    // This is used to build up the table of contents
    private ArrayList<Title> m_oVisibleTitleTags;
    // This is used to build up a list of tag ids - set to null when captured
    private LinkedHashSet<String> m_oTagIds;
    // This is used for antiphone verse text, which requires the verse number to be known, regardless of which language is displayed
    private int m_iAntiphoneIndex;
    // If the next visible tag is not a title, then make it one and set this value back to false
    private boolean m_bSetNextVisibleTagAsClosest;
    // Number of verses in antiphon before switching to and from deacon/priest
    private int m_iAntiphonePitch;
    // True if the start is assumed to be an antiphone verse when reading the liturgy
    private boolean m_bAntiphoneStart;
    // This stack describes the current location in the XML tree in terms of how many previous siblings there have been at each level
    private ArrayList<Integer> m_oTree;
    // This indicates the tree location of the previous liturgy tag
    private ArrayList<Integer> m_oSwitchLiturgyTree;
    
    private ArrayList<String> m_oForceSeasons;
    // If true, then this builder is being used to create HTML for exporting
    private boolean m_bExportMode;
    // Map of styles to style classes, to reduce redundancy
    private HashMap<String, String> m_oStyles;
    
    private static int s_iNextId;

    private HashMap<Language.Type, ArrayList<Integer>> m_oGospelIntroMap;
    
    public StateManager()
    {
        this(new ArrayList<Integer>());
    }

    public StateManager(ArrayList<Integer> oSwitchLiturgyTree)
    {
    	m_sRole = "";
    	m_sDisplayedRole = "";
        m_oSection = null;
        m_oSections = new ArrayList<SectionInfo>();
        m_oVisibleTitleTags = new ArrayList<Title>();
        m_oTagIds = new LinkedHashSet<String>();
        m_bSilent = false;
        m_iSilent = 0;
        m_iAntiphoneIndex = 0;
        m_bSetNextVisibleTagAsClosest = false;
        m_iAntiphonePitch = 0;
        m_bAntiphoneStart = false;
        m_oSwitchLiturgyTree = oSwitchLiturgyTree;
        m_oTree = new ArrayList<Integer>();
        m_oForceSeasons = new ArrayList<String>();
        m_bExportMode = false;
        m_oStyles = new HashMap<String, String>();
        m_oGospelIntroMap = new HashMap<Language.Type, ArrayList<Integer>> ();
    }

    public String getStyleClass(StringBuilder oBuilder, String sStyle)
    {
    	String sClass = m_oStyles.get(sStyle);
    	if (sClass == null)
    	{
    		sClass = "TS" + m_oStyles.size();
    		m_oStyles.put(sStyle, sClass);
    		oBuilder.append("<style>." + sClass + " {" + sStyle + "}</style>\n");
    	}
    	
    	return "class='" + sClass + "'";
    }
    
    /**
     * Stores the offset in oBuilder where the [AUTHOR] placeholder will land, so this must be
     * called before sText is appended. If sText has no placeholder, the offset is one less than
     * the current builder length.
     */
    public void onGospelIntro(StringBuilder oBuilder, String sText, Language.Type eLanguage)
    {
    	if (!m_oGospelIntroMap.containsKey(eLanguage))
    	{
    		m_oGospelIntroMap.put(eLanguage, new ArrayList<Integer>());
    	}
    	
    	m_oGospelIntroMap.get(eLanguage).add(oBuilder.length() + sText.indexOf("[AUTHOR]"));
    	// The [AUTHOR] string is replaced with an 8-character string of the author name padded with spaces, so the length of [AUTHOR] is 8
    }
    
    public void updateGospelIntro(StringBuilder oBuilder, String sBook)
    {
    	for (Language.Type eLanguage : m_oGospelIntroMap.keySet())
    	{
    		// Left-pads the name to 8 characters, so replacing exactly 8 characters keeps every
    		// stored offset valid. For example, "Mark" becomes "    Mark". A name longer than 8
    		// characters would make the builder longer and move any offsets that come after it.
    		String sAuthorName = Globals.Instance().getBibleBooks().getTitle(sBook, eLanguage);
    		int iLength = sAuthorName.length();
    		String sPaddedAuthorName = sAuthorName;
    		for (int i = 0; i < 8 - iLength; ++i) { sPaddedAuthorName = " " + sPaddedAuthorName; }
    		for (Integer iInsertionPoint : m_oGospelIntroMap.get(eLanguage))
    		{
    			oBuilder.replace(iInsertionPoint, iInsertionPoint + 8, sPaddedAuthorName);
    		}
    	}
    	m_oGospelIntroMap = new HashMap<Language.Type, ArrayList<Integer>>(); // clear the map
    }

    // Utility function for determining if current text belongs to deacon or priest
    public boolean isAntiphoneText()
    {
        // Pitch 2 with a false start gives indexes 1 and 2 as false and 3 and 4 as true,
        // alternating every two visible texts. The index is counted from 1 by onVisibleText().
        if (m_oSection == null) { return false; }
        if (m_iAntiphonePitch == 0) { return false; }
        boolean bText = ((m_iAntiphoneIndex - 1) % (m_iAntiphonePitch * 2)) >= m_iAntiphonePitch;
        return m_bAntiphoneStart ? !bText : bText;
    }
    
    // Functions concerning tree position
	private void onEnterLevel(ArrayList<Integer> oTree)
	{
		oTree.add(-1);
	}
	
	private void onIterate(ArrayList<Integer> oTree)
	{
		int i = oTree.size() - 1;
		int iValue = oTree.get(i);
		oTree.remove(i);
		oTree.add(iValue + 1);
	}
	
	private void onExitLevel(ArrayList<Integer> oTree)
	{
		oTree.remove(oTree.size() - 1);
	}
	
	public void onEnterSwitchLiturgyLevel() { onEnterLevel(m_oSwitchLiturgyTree); }
	public void onSwitchLiturgyIterate() { onIterate(m_oSwitchLiturgyTree); }
	public void onExitSwitchLiturgyLevel() { onExitLevel(m_oSwitchLiturgyTree); }
	
	public void onEnterLevel() { onEnterLevel(m_oTree); }
	public void onIterate() { onIterate(m_oTree); }
	public void onExitLevel() { onExitLevel(m_oTree); }
	
	public void commitSwitchLiturgyTree()
	{
		Globals.Instance().getActiveDocument().setSwitchLiturgyTree(m_oSwitchLiturgyTree);
	}

	/**
	 * Matches when the current position equals the saved position or comes after it, compared
	 * level by level like a dictionary order. The saved tree is then cleared, so only the first
	 * matching tag returns true.
	 */
	public boolean isSwitchLiturgyMatch()
	{
		if (m_oSwitchLiturgyTree.isEmpty()) { return false; }
		boolean bFound = m_oSwitchLiturgyTree.equals(m_oTree);
		if (!bFound)
		{
			// Check if m_oTree comes after m_oSwitchLiturgyTree
			boolean bAfter = false;
			int iMaxDepth = Math.min(m_oSwitchLiturgyTree.size(), m_oTree.size());
			for (int i = 0; i < iMaxDepth; ++i)
			{
				if (m_oTree.get(i) < m_oSwitchLiturgyTree.get(i)) { break; }
				if (m_oTree.get(i) > m_oSwitchLiturgyTree.get(i)) { bAfter = true; break; }
				// Otherwise, we'll move on to consider the next level down
			}
			
			// A tree that is a prefix of the saved one, or the reverse, does not count as coming
			// after it.
			if (!bAfter) { return false; }
		}
		m_oSwitchLiturgyTree.clear(); // If we go this far, then we will want to keep tracking the first relevant tag, so we'll need to clear out the tree
		
		return true;
	}
	
	// Returns the number of forced seasons
	public int onForceSeason(String sSeason)
	{
		String [] oSeasons = sSeason.split("\\^");
		int iCount = 0;
		
		for (String sString : oSeasons)
		{
			m_oForceSeasons.add(sString.trim());
			++iCount;
		}
		
		return iCount;
	}

	public void onForceSeasonExit(int iCount)
	{
		for (int i = 0; i < iCount; ++i) { m_oForceSeasons.remove(m_oForceSeasons.size() - 1); }
	}

	public boolean isForceSeason(String sSeason) { return m_oForceSeasons.contains(sSeason); }
    
public void onSection(Section oSection)
{
    m_iAntiphoneIndex = 0;
    m_oSection = oSection;
    m_iAntiphonePitch = oSection.getAntiphonePitch();
    m_bAntiphoneStart = m_oSection.isAntiphoneStart();
}

/**
 * Increments the section's duplicate marker until its id differs from every section already added,
 * so the ids written into the JS code stay unique.
 */
public void addSection(Section oSection)
{
    // Avoid duplicate section ids
    while (isDuplicateSection(oSection)) oSection.incrementDuplicate();
    m_oSections.add(new SectionInfo(oSection));
}

public SectionInfo getSectionInfo()
{
    if (m_oSections.isEmpty()) return null;
    else return m_oSections.get(m_oSections.size() - 1);
}

public class SectionInfo
{
    private String m_sId;
    private String m_sImageId;
    private boolean m_bExpandedByDefault;
    // these are for paragraph numbers
    private int m_iParagraphNumber;
    private int m_iNumParagraphs;
    private boolean m_bNumberParagraphs;

    public SectionInfo(Section oSection)
    {
        m_sId = oSection.getIdAsString();
        m_sImageId = oSection.getImageId();
        m_bExpandedByDefault = oSection.isExpandedByDefault();
        m_iParagraphNumber = 0;
        m_iNumParagraphs = 0;
        m_bNumberParagraphs = oSection.getBool("numberParagraphs");
        // Only counts paragraphs when numberParagraphs is set; otherwise the total stays 0.
        if (m_bNumberParagraphs) for (Tag oTag : oSection.getChildren()) if (oTag.isStandardText()) ++m_iNumParagraphs;
    }

    public String getId()
    {
        return m_sId;
    }

    public String getImageId()
    {
        return m_sImageId;
    }

    public int getNumParagraphs()
    {
        return m_iNumParagraphs;
    }

    public int getParagraphNumber()
    {
        return m_iParagraphNumber;
    }

    public void incrementParagraphNumber()
    {
        ++m_iParagraphNumber;
    }

    public boolean isExpandedByDefault()
    {
        return m_bExpandedByDefault;
    }

    public boolean isNumberParagraphs()
    {
        return m_bNumberParagraphs;
    }
}

private boolean isDuplicateSection(Section oTag)
{
    String sId = oTag.getIdAsString();
    for (SectionInfo oSectionInfo : m_oSections)
    {
        if (sId.equals(oSectionInfo.getId())) return true;
    }
    return false;
}

public String getSectionJsCode()
{
    StringBuilder oCode = new StringBuilder();
    for (SectionInfo oSectionInfo : m_oSections)
    {
        oCode.append("g_oSections.push(new Section('");
        oCode.append(oSectionInfo.getId());
        oCode.append("', '");
        oCode.append(oSectionInfo.getImageId());
        oCode.append("', ");
        oCode.append(oSectionInfo.isExpandedByDefault() ? "true" : "false");
        oCode.append("));\n");
    }
    return oCode.toString();
}

public void addVisibleTitle(Title oTitle, boolean bSilent, boolean bSection, boolean bLink)
{
    m_oVisibleTitleTags.add(new Title(oTitle, bSilent, bSection, bLink));
}

public void addVerseTitle(long lVerseId, HashMap<Language.Type, String> oTitle)
{
    m_oVisibleTitleTags.add(new Title(lVerseId, oTitle));
}

public void addTagId(String sId)
{
    m_oTagIds.add(sId);
}

// Returns the collected tag ids and sets the set to null
public ArrayList<String> captureTagIds()
{
    ArrayList<String> oResult = new ArrayList<String>(m_oTagIds);
    m_oTagIds = null;
    return oResult;
}

// Resets the shared id counter
public static void resetIds() { s_iNextId = 0; }

public String getDisplayedRole() { return m_sDisplayedRole; }
/**
 * The counter is static, so ids keep going up across StateManager instances until resetIds() is
 * called.
 */
public int getNextId() { return s_iNextId++; }
public String getRole() { return m_sRole; }
public Section getSection() { return m_oSection; }
public String getSwitchLiturgySeason() { return m_sSwitchLiturgySeason; }
public ArrayList<Title> getVisibleTitleTags() { return m_oVisibleTitleTags; }
public boolean isExportMode() { return m_bExportMode; }
public boolean isSetNextVisibleTagAsClosest() { return m_bSetNextVisibleTagAsClosest; }
public boolean isSilent() { return m_bSilent; }
public void onRole(String sRole) { m_sRole = sRole; }
public void onRoleExit() { m_sRole = ""; }
public void onSectionExit() { m_oSection = null; }

/**
 * The silence calls nest, and only calls with bEnter true change anything. The displayed role is
 * cleared on the first enter and on the last exit.
 */
public void onSilent(boolean bEnter)
{
    if (!bEnter) return;
    ++m_iSilent;
    m_bSilent = true;
    if (m_iSilent == 1) { m_sDisplayedRole = ""; }
}

public void onSilentExit(boolean bEnter)
{
    if (!bEnter) return;
    if (m_iSilent > 0) --m_iSilent;
    if (m_iSilent == 0) { m_bSilent = false; m_sDisplayedRole = ""; }
}

public void onVisibleText()
{
    ++m_iAntiphoneIndex;
}

public void setAntiphonePitch(int iAntiphonePitch) { m_iAntiphonePitch = iAntiphonePitch; }
public void setDisplayedRole(String sDisplayedRole) { m_sDisplayedRole = sDisplayedRole; }
public void setExportMode() { m_bExportMode = true; }
public void setSetNextVisibleTagAsClosest(boolean bFlag) { m_bSetNextVisibleTagAsClosest = bFlag; }
public void setSwitchLiturgySeason(String sSeason) { m_sSwitchLiturgySeason = sSeason; }

}
