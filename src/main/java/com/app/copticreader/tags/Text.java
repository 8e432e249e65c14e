/*
 * Represents one block of liturgical text and turns it into HTML, choosing a text type from the
 * "type" attribute. Before the text body it may emit a header: an underlined subtitle when a
 * refrain or conclusion run starts, otherwise the speaker's role name when it differs from the
 * role last shown. The state manager carries state across tags: the displayed role, the current
 * section's paragraph counter and the antiphone flags. onEnter advances that state, addPreTextHtml
 * and getHtml read it, and onHtmlRowComplete records the role just shown so the next text can skip
 * a repeated header.
 */
package com.app.copticreader.tags;

import com.app.copticreader.StateManager;
import com.app.copticreader.StringFormatter;

import java.util.HashMap;

public class Text extends Tag
{

	public static final String NAME = "Text";

	public enum Type
	{
		NORMAL, REFRAIN, GOSPEL_INTRO, SKIP_ANTIPHONE, CONCLUSION
	}

	private Type m_eType;
	/**
	 * When set, the first column gets the table-of-contents class, as titles always do.
	 */
	private boolean m_bAddVerseToToc;

	/**
	 * Word limit for abbreviated text when the current role is hidden.
	 */
	private static final int k_iMaxAbbrevWords = 3;

	public Text(HashMap<String, String> attributes)
	{
		this(attributes, false);
	}

	public Text(HashMap<String, String> attributes, boolean addVerseToToc)
	{
		super(attributes);
		setType(getAttribute("type"));
		m_bAddVerseToToc = addVerseToToc;
	}
	
	/**
	 * Returns null when the attribute is absent.
	 */
	protected Language.Type getForceLanguageVisible()
	{
		String str = getAttribute("forceLanguage");
		return (str == null ? null : Language.Type.fromLanguageName(str));
	}

	@Override
	protected void addFirstColumnClass(StringBuilder sb)
	{ 
		if(m_bAddVerseToToc)
			tocAddFirstColumnClass(sb);
	}

	public void setType(String str)
	{
		// Unrecognised values leave the current type unchanged
		if(str == null)
			m_eType = Type.NORMAL;
		else if(str.equalsIgnoreCase("Refrain"))
			m_eType = Type.REFRAIN;
		else if(str.equalsIgnoreCase("Conclusion"))
			m_eType = Type.CONCLUSION;
		else if(str.equalsIgnoreCase("GospelIntro"))
			m_eType = Type.GOSPEL_INTRO;
		else if(str.equalsIgnoreCase("SkipAntiphone"))
			m_eType = Type.SKIP_ANTIPHONE;
	}

	private void addHeaderHtml(StringBuilder sb, Language.Type eType, String head, String str)
	{
		// Padding depends on the language column, so headers line up per language.
		head += "padding-bottom:" +
			StringFormatter.formatDouble30(getTextScaler().getHeaderLanguagePadding(eType)) + "px;";
		String cl = getStateManager().getStyleClass(sb, "display:block;" + head);

		sb.append("<span " + cl + ">" + str + "</span>");
		// Export output adds an explicit line break after the block span.
		if (getStateManager().isExportMode())
			sb.append("<br/>");
	}

	/**
	 * True when this text has a role that differs from the role last shown, so a role header is
	 * due. An empty role never emits one.
	 */
	private boolean isEmitRole()
	{
		String strRole = getRole();
		return(strRole.length() > 0 && !strRole.equals(getStateManager().getDisplayedRole()));
	}
	
	@Override
	protected void onHtmlRowComplete(StringBuilder sb)
	{
		// The displayed role is updated only after the row is written, so every language column of
		// the same row still sees the old role and emits the header.
		super.onHtmlRowComplete(sb);
		if(isEmitRole())
			getStateManager().setDisplayedRole(getRole());
	}

	private void addRoleHtml(StringBuilder html, Language.Type eType)
	{
		// When roles are ignored, no role header is drawn. getTopPadding checks the same flag so
		// that no extra space is added.
		if(getSeasonEvaluator().isIgnoreRoles()) // Override roles
			return;

		String roleTitleCss;
		String role = getRole();
		boolean silent = isSilent();

		// Clergy roles share the priest style, "People" has its own style, and any other role
		// falls back to the deacon style.
		if(role.equals("Priest") || role.equals("Patriarch") || role.equals("Archdeacon") || role.equals("Bishop") || role.equals("Metropolitan"))
			roleTitleCss = getTheme().getPriestRoleTitle(silent);
		else if(role.equals("People"))
			roleTitleCss = getTheme().getPeopleRoleTitle(silent);
		else
			roleTitleCss = getTheme().getDeaconRoleTitle(silent);

		addHeaderHtml(html, eType, roleTitleCss, getRoles().getText(role, eType) + ":");
	}

	public boolean isSubTitleText()
	{
		return(m_eType == Type.REFRAIN || m_eType == Type.CONCLUSION);
	}

	/**
	 * Returns the type whose subtitle should be shown, or null. A subtitle appears only at the
	 * start of a run. For two REFRAIN texts in a row, the first gets one because its predecessor
	 * is NORMAL, and the second gets null. The exact simple-name check means only plain Text
	 * siblings, not subclasses, continue a run.
	 */
	private Type getEmitSubtitleText(Tag parent)
	{
		if(!isSubTitleText())
			return null;

		Tag previousText = parent.getPreviousSibling(this);
		Type eType = (previousText == null ? null : (previousText.getClass().getSimpleName().equals("Text") ? ((Text) previousText).getType() : null));
		return(eType != m_eType ? m_eType : null);
	}

	protected void addPreTextHtml(Tag parent, StringBuilder html, Language.Type eType)
	{
		Type eEmitSubtitle = getEmitSubtitleText(parent);

		if(eEmitSubtitle != null)
		{
			String subTitleStyle = "<u>" + getLanguages().getSubtitleText(eType, eEmitSubtitle) + "</u>";
			addHeaderHtml(html, eType, getTheme().getSubtitleTitle(), subTitleStyle);
		}
		else if(isEmitRole())
			addRoleHtml(html, eType);

		if(m_eType == Type.GOSPEL_INTRO)
			getStateManager().onGospelIntro(html, getHtml(eType), eType);
	}

	public void onEnter(StringBuilder html)
	{	    
	    super.onEnter(html);

		// Refrains and skip-antiphone texts do not count as visible text and do not advance
		// paragraph numbering.
		if(html == null || m_eType == Type.REFRAIN || m_eType == Type.SKIP_ANTIPHONE)
			return;
		
		getStateManager().onVisibleText();

		Section section = getSection();
		if(section != null)
		{
			int iAntiphoneNumber = getAntiphonePitch();
			if(iAntiphoneNumber > 0)
				getStateManager().setAntiphonePitch(iAntiphoneNumber);

			StateManager.SectionInfo sectionInfo = getStateManager().getSectionInfo();
			if(sectionInfo != null && sectionInfo.isNumberParagraphs())
				sectionInfo.incrementParagraphNumber();
		}
	}

	@Override
	protected void doAddTextStyle(StringBuilder sb)
	{
		if(m_eType == Type.REFRAIN)
			sb.append(getTheme().getRefrainText());
		else if(getStateManager().isAntiphoneText())
			sb.append(getTheme().getAntiphoneticText());
		else
			super.doAddTextStyle(sb);

		// Conclusion styling is appended after the base style rather than replacing it.
		if(m_eType == Type.CONCLUSION)
			sb.append(getTheme().getConclusionText());
	}
	
	protected boolean isVisible()
	{
	    if(!super.isVisible())
	        return false;
	    
	    // A text for a hidden role stays visible when its role header is due. getHtml then
	    // shortens it to the first few words.
	    if(isCurrentRoleVisible())
	        return true;
	    
	    return isEmitRole();
	}

	@Override
	public boolean isStandardText()
	{
		return(m_eType == Type.NORMAL || m_eType == Type.SKIP_ANTIPHONE);
	}

	protected String getHtml(Language.Type eType)
	{
		String text = super.getHtml(eType);

		if(!isCurrentRoleVisible())
			text = getAbbreviatedText(text, k_iMaxAbbrevWords);

		if (getStateManager().getSection() == null)
			return text;

		StateManager.SectionInfo sectionInfo = getStateManager().getSectionInfo();
		if(sectionInfo == null)
			return text;

		// Only standard text in non-Coptic columns gets numbered.
		if(!sectionInfo.isNumberParagraphs() || eType == Language.Type.COPTIC || eType == Language.Type.COPTIC_READING || !isStandardText())
			return text;

		int iNumber = sectionInfo.getParagraphNumber();
		int iCount = sectionInfo.getNumParagraphs();
		// For paragraph 2 of 5, English gives "(2/5) text" and other numbered languages give
		// "(5/2) text".
		String status = "(" + (eType == Language.Type.ENGLISH ? iNumber + "/" + iCount : iCount + "/" + iNumber) + ")";
		text = status + " " + text;
		return text;
	}
	
	public int getTopPadding(Tag parent)
	{
		boolean additionalPadding = (getEmitSubtitleText(parent) != null || (isEmitRole() && !getSeasonEvaluator().isIgnoreRoles()));
		return getTextScaler().getTextTopPadding(additionalPadding);
	}
	
	protected boolean emitsHtml()
	{
		return true;
	}
	
	protected Type getType()
	{
		return m_eType;
	}
}
