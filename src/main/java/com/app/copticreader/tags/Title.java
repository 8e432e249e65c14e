/*
 * Renders headings. A heading inside a section becomes a collapsible header: a toggle image and a
 * link that call toggleSection, followed by an opening span holding the section body, which starts
 * shown or hidden. A heading outside a section is centred, larger, shown only for a visible role,
 * and resets the displayed role. Two extra constructors build table-of-contents entries, either by
 * copying an existing title's id and text with new flags or from a map of per-language strings.
 */
package com.app.copticreader.tags;

import java.util.HashMap;

public class Title extends Tag
{
	public static final String NAME = "Title";
	public static final String TOC_CLASS = "TOC";

	private boolean m_bSilent, m_bSection, m_bLink;				// bSection true used for TOC

	public Title(HashMap<String, String> attributes)
	{
		super(attributes);
	}
	
	/**
	 * Copies only the id and text. All other state keeps its defaults.
	 */
	public Title(Title title, boolean silent, boolean section, boolean link)
	{
	    m_lId = title.m_lId;
	    m_oText = title.m_oText;
	    m_bSilent = silent;
	    m_bSection = section;
	    m_bLink = link;
	}

	/**
	 * Builds a section-style table-of-contents entry. Null strings are skipped, and each title is
	 * cut to six words.
	 */
	public Title(long id, HashMap<Language.Type, String> titles)
	{
		m_lId = id;
		for(Language.Type key : titles.keySet())
		{
			String str = titles.get(key);
			if(str != null)
				setText(key, getAbbreviatedText(str, 6));
		}

		m_bSilent = false;

		m_bSection = true;
		m_bLink = false;
	}

	protected String toStringId(long lId)
	{
		// An id of 255 becomes "Tff".
		return "T" + Long.toHexString(lId);
	}

	@Override
	public void onEnter(StringBuilder html)
	{
		super.onEnter(html);
		if(html == null)
			return;

		Section section = getSection();
		// The title is registered before the section so the state manager sees the heading first.
		getStateManager().addVisibleTitle(this, isSilent(), getSection() != null, !supportsSections());

		// a title outside a section resets the displayed role
		if (section == null)
			getStateManager().setDisplayedRole("");
		else
			getStateManager().addSection(section);
	}
	
	protected void addFirstColumnClass(StringBuilder sb)
	{
		tocAddFirstColumnClass(sb);
	}

	@Override
	public void onExit(StringBuilder html)
	{
		Section section = getSection();

		// Runs only on the pass without output, giving the section an id derived from the hash of
		// its title in the preferred language.
		if(section != null && html == null)
			section.setRawId(getText(getPreferredLanguage()).hashCode());

		super.onExit(html);
	}

	protected boolean isSingleColumn()
	{
		return(getSection() == null ? super.isSingleColumn() : true);
	}

	protected void addAlignmentStyles(StringBuilder sb, Language.Type eType)
	{
		Section section = getSection();
		if(section == null)
			sb.append("text-align:center;");
	}

	private String getTextStyle()
	{
		return "font-weight:bold;text-decoration:none;" +
		getTheme().getTitle(isSilent());
	}

	protected void doAddTextStyle(StringBuilder sb)
	{
		sb.append(getTextStyle());
	}

	protected String getMultiLanguageHtml(Language.Type eType)
	{
		String html = getText(eType);

		Section section = getSection();
		// A second language is added only for section titles or tags that do not support sections,
		// and only when that language is visible.
		if(section == null && supportsSections())
			return html;

		if(!hasSecondLanguage())
			return html;

		Language.Type secondType = getSecondLanguage();
		if(!getUserOptions().isLanguageVisible(secondType))
			return html;

		StringBuilder sb = new StringBuilder();
		String style = "unicode-bidi: embed;" + getTextSizeCss(secondType, true) + ";" + languageToCss(secondType);
		String cl = getStateManager().getStyleClass(sb, style);

		// The style output collected in sb goes between the main text and the bracketed
		// second-language line.
		return(html + sb.toString() + "<br/>(<span " + cl + ">" + getText(secondType) + "</span>)");
	}

	protected String getHtml(Language.Type eType)
	{
		String html = getMultiLanguageHtml(eType);

		Section section = getSection();
		if(section == null)
			return html;

		// Export output keeps the plain title with no toggle link or image.
		if(getStateManager().isExportMode())
			return html;

		// If a section, use a hyperlink and add a bubble image on the left
		String sectionId = section.getIdAsString();
		String id = getIdAsString();
		String linkId = "javascript:toggleSection(\"" + sectionId + "\", \"" + id + "\");";

		StringBuilder sb = new StringBuilder();
		String alignmentStyle = "vertical-align:middle";
		String tableStyle = getStateManager().getStyleClass(sb, alignmentStyle);
		// The theme's image path is placed inside this style string.
		String imageStyle = getStateManager().getStyleClass(sb, "width:0.6em; height:0.6em; border:0;' src='" +
		getTheme().getOpenSectionImagePath());
		String style = getStateManager().getStyleClass(sb, alignmentStyle + ";" + getTextStyle());
		html = "<table><tr><td " + tableStyle + "><img id='" + section.getImageId() + "' onclick='" + linkId + "' " + imageStyle + "></td>" +
		"<td " + tableStyle + "><a " + style + " href='" + linkId + "'>" + html + "</a></td></tr></table>";
		sb.append(html);
		return sb.toString();
	}

	@Override
	protected void onHtmlRowComplete(StringBuilder sb)
	{
		super.onHtmlRowComplete(sb);

		Section section = getSection();
		if(section == null)
			return;

		// Opens the section body container. Its id is the section id that toggleSection receives,
		// and its initial display follows isExpandedByDefault.
		sb.append("<span id='" + section.getIdAsString() + "' style='display:" + (section.isExpandedByDefault() ? "block" : "none") + "' class='SectionBorder'>");
	}

	public boolean isVisible()
	{
	    if(!super.isVisible())
	        return false;
	    
		return(getSection() == null ? isCurrentRoleVisible() : true);
	}

	public double getTextSize()
	{
		// Values are percentages: 125 for standalone titles, 112.5 for section headers.
		return(getSection() == null ? 125 : 112.5);
	}
	
	public int getTopPadding(Tag parent)
	{
		return getTextScaler().getTitlePadding();
	}
	
	public int getBottomPadding()
	{
		return getTextScaler().getTitlePadding();
	}
	
	protected boolean emitsHtml()
	{
		return true;
	}

	public boolean isTocLink()
	{
		return(m_bLink);
	}

	public boolean isTocSection()
	{
		return(m_bSection);
	}

	public boolean isTocSilent()
	{
		return(m_bSilent);
	}
	
	protected boolean supportsSections() 
    {
	    return(true); 
    }
}
