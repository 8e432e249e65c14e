/*
 * Fills the table-of-contents list from Title objects, building on the ListAdapter base. Position
 * 0 is a fixed top entry. Every other row shows its ordinal and the title in its preferred
 * language, with a second language below when that one is visible, each in a font chosen for its
 * language. Clicking a row scrolls the active document to position minus one and switches back to
 * the main fragment.
 */
package com.app.copticreader;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.copticreader.fragment.SlidingFragmentActivity;
import com.app.copticreader.tags.Language;
import com.app.copticreader.tags.Title;

import java.util.List;

public class TableOfContentsAdapter extends ListAdapter <Title>
{
	/**
	 * Typefaces are loaded from assets once here and reused for every row.
	 */
	private Typeface m_oCopticTypeface;
	private Typeface m_oArabicTypeface;
	private Typeface m_oEnglishTypeface;
	
	public TableOfContentsAdapter(Activity oActivity, ListView oList, List<Title> oObjectList)
	{
		super(oActivity, oList, oObjectList);
		m_oCopticTypeface = Typeface.createFromAsset(CopticReader.Instance().getAssets(), Languages.COPTIC_FONT_PATH);
		m_oArabicTypeface = Typeface.createFromAsset(CopticReader.Instance().getAssets(), Languages.ARIAL_FONT_PATH);
		m_oEnglishTypeface = Typeface.createFromAsset(CopticReader.Instance().getAssets(), Languages.ENGLISH_FONT_PATH);
	}
	
    private void setListItemLanguage(ListItem<Title> oListItem, Language.Type eLanguage, boolean bLargeText) {
    	Typeface oFont;
    	switch (eLanguage) {
    	case COPTIC: oFont = m_oCopticTypeface; break;
   		case COPTIC_READING: oFont = m_oCopticTypeface; break;
   		case ENGLISH: oFont = m_oEnglishTypeface; break;
   		case ARABIC: oFont = m_oArabicTypeface; break;
   		// Any language not listed above falls back to the English font.
   		default: oFont = m_oEnglishTypeface; break;
    	}
    	// The large text line carries the preferred language and the small line carries the second
    	// language.
    	if (bLargeText) oListItem.setLargeTextFont(oFont); else oListItem.setSmallTextFont(oFont);
    }

	@Override
	protected void setListItem(ListItem <Title> oListItem, int iPosition)
	{
		Title oTitle = oListItem.getObject();
		
		float fTextSize = Globals.Instance().getTextScaler().scalePxToDp(20);
		if (iPosition == 0) {
			oListItem.setText(Globals.Instance().getStringTable().getStringId("IDS_TOP"), fTextSize);
		} else {
			Language.Type eLanguage1 = oTitle.getPreferredLanguage();
			Language.Type eLanguage2 = oTitle.getSecondLanguage();
			// A second line is shown only if the title has a second language, it differs from the
			// first, and the user has that language visible.
			boolean bShowSecond = eLanguage2 != null && eLanguage2 != eLanguage1 && Globals.Instance().getUserOptions().isLanguageVisible(eLanguage2);

			oListItem.setOrdinal(iPosition, fTextSize);
			String sText1 = htmlToText(oTitle.getText(eLanguage1));
			setListItemLanguage(oListItem, eLanguage1, true);
			if (bShowSecond) {
				setListItemLanguage(oListItem, eLanguage2, false);
				String sText2 = htmlToText(oTitle.getText(eLanguage2));
				oListItem.setText(sText1, sText2, fTextSize, false);
			} else {
				oListItem.setText(sText1, fTextSize, false);
			}
		}
		
		// Links get the theme's link colour and silent sections the book theme's silent colour.
		// Sections that are not silent keep the default colour, and other titles below the top
		// entry are dark red.
		if (oTitle.isTocLink()) {
			oListItem.setTextColor(Globals.Instance().getThemeManager().getTheme().getViewLinkDocument());
		} else if (oTitle.isTocSection()) {
			if (oTitle.isTocSilent())
				oListItem.setTextColor(Globals.Instance().getThemeManager().getTheme(ThemeManager.BOOK).getViewSilentText());
		}
		else if (iPosition > 0) oListItem.setTextColor(0xFF751515);
	}

	private String htmlToText(String sString)
	{
		// Only these two entities are decoded; any other markup stays in the text.
		return sString.replace("&lt;", "<").replace("&#146;", "'").trim();
	}
	
	@Override
	public void onItemClick(AdapterView <?> adapter, View oView, int iPosition, long lId)
	{
		// List positions are offset by the top entry, so position 1 maps to index 0 and the top
		// entry passes -1.
		Globals.Instance().getActiveDocument().scrollToTocIndex(iPosition - 1);
		
		SlidingFragmentActivity oActivity = (SlidingFragmentActivity)getActivity();
		oActivity.showMainFragment(true);
	}
}
