/*
 * Loads book and style definitions from BibleBooks.cr once, in the constructor, and then answers
 * lookups per language. Each book names a style, and each style holds introduction and conclusion
 * templates per language. getIntroduction and getConclusion fill a book's style template with that
 * book's author, title, name and ordinal. Both maps are filled only in the constructor and are
 * only read after that. Any element name the loader does not expect throws CrException, so the
 * layout of the file is fixed.
 */
package com.app.copticreader;

import com.app.copticreader.tags.Language;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class BibleBooks
{
	/**
	 * Placeholders that getIntroConclusion replaces. [BOOK] always takes the whole title. A
	 * two-word title puts its second word into [BOOK_NAME] and an ordinal word built from its
	 * first word into [ORDINAL].
	 */
	public static final String AUTHOR_TOKEN = "[AUTHOR]";
	private static final String BOOK_TOKEN = "[BOOK]";
	private static final String BOOK_NAME_TOKEN = "[BOOK_NAME]";
	private static final String ORDINAL_TOKEN = "[ORDINAL]";

	/**
	 * Element names expected in the data file, matched case-sensitively.
	 */
	private static final String CONCLUSION = "Conclusion";
	private static final String INTRODUCTION = "Introduction";
	private static final String STYLE = "Style";
	private static final String BOOK = "Book";
	private static final String AUTHOR = "Author";
	private static final String TITLE = "Title";

	public static final String PSALMS = "Psalms";
	private static final String STYLE_GOSPEL = "gospel";

	/**
	 * Holds one Book element. Title and Author map a language to text, and m_sStyle holds the
	 * style attribute, which is the key into m_oStyles. A map stays null when its element is
	 * absent.
	 */
	private class Book
	{
		public HashMap<Language.Type, String> m_oTitle;
		public HashMap<Language.Type, String> m_oAuthor;
		public String m_sStyle;
	}
	
	/**
	 * Templates of one Style element. Either one stays null when its element is missing, and
	 * getIntroConclusion then returns null.
	 */
	private class Style
	{
		public HashMap<Language.Type, String> m_oIntroduction;
		public HashMap<Language.Type, String> m_oConclusion;
	}
	
	private HashMap<String, Book> m_oBooks;
	private HashMap<String, Style> m_oStyles;

	public BibleBooks()
	{
		// The LinkedHashMap keeps books in file order. A repeated id replaces the earlier entry in
		// either map.
		m_oBooks = new LinkedHashMap<String, Book>();
		m_oStyles = new HashMap<String, Style>();

		XmlNode oXml = XmlNodeParser.parse(Globals.Instance().getSystemAbsPath() + "/BibleBooks.cr");
		for(XmlNode oNode : oXml.getChildren())
		{
			if(oNode.getName().equals(STYLE))
			{
				Style oStyle = new Style();
				
				for(XmlNode oChild : oNode.getChildren())
				{
					if(oChild.getName().equals(INTRODUCTION))
						oStyle.m_oIntroduction = getText(oChild);
					else if(oChild.getName().equals(CONCLUSION))
						oStyle.m_oConclusion = getText(oChild);
					else
						throw new CrException("Invalid Style Node " + oChild.getName() + " found file parsing Bible books");
				}
				
				m_oStyles.put(oNode.getAttribute("id"), oStyle);
			}
			else if(oNode.getName().equals(BOOK))
			{
				Book oBook = new Book();
				oBook.m_sStyle = oNode.getAttribute("style");
				
				for(XmlNode oChild : oNode.getChildren())
				{
					if(oChild.getName().equals(TITLE))
						oBook.m_oTitle = getText(oChild);
					else if(oChild.getName().equals(AUTHOR))
						oBook.m_oAuthor = getText(oChild);
					else
						throw new CrException("Invalid Book Node " + oChild.getName() + " found file parsing Bible books");
				}
				
				m_oBooks.put(oNode.getAttribute("id"), oBook);
			}
			else
				throw new CrException("Invalid Bible Node " + oNode.getName() + " found file parsing Bible books");
		}
	}
	
	/**
	 * Builds a language-to-text map from the child elements, keyed by each child's id attribute.
	 * If two children share a language, the later one wins.
	 */
	private HashMap<Language.Type, String> getText(XmlNode oNode)
	{
		HashMap<Language.Type, String> ret = new HashMap<Language.Type, String>();	
		for(XmlNode oLanguage : oNode.getChildren())
		{
			Language.Type eLanguage = Language.Type.fromLanguage(oLanguage.getAttribute("id"));
			String sText = oLanguage.getText();
			ret.put(eLanguage, sText);
		}
		return ret;
	}
	
	/**
	 * Precondition: sBook must be a loaded id. Returns null when the style, its template or every
	 * language yields nothing, and never returns an empty map.
	 */
	private HashMap<Language.Type, String> getIntroConclusion(String sBook, boolean bIntro)
	{
		Book oBook = m_oBooks.get(sBook);
		Style oStyle = m_oStyles.get(oBook.m_sStyle);
		if(oStyle == null)
			return null;
		
		HashMap<Language.Type, String> oTextMap = bIntro ? oStyle.m_oIntroduction : oStyle.m_oConclusion;
		if(oTextMap == null)
			return null;
		
		HashMap<Language.Type, String> ret = new HashMap<Language.Type, String>();
		for(Language.Type eLanguage : oTextMap.keySet())
		{
			String sText = oTextMap.get(eLanguage);

			if(sText == null)
				continue;
			
			if(sText.contains(AUTHOR_TOKEN) && (oBook.m_oAuthor == null || !oBook.m_oAuthor.containsKey(eLanguage))) //some languages do not have a generic author
				continue;
			
			String sTitle = oBook.m_oTitle.get(eLanguage);
			String[] oSplit = sTitle == null ? null : sTitle.split(" ");
			
			if(sText.contains(AUTHOR_TOKEN))
				sText = sText.replace(AUTHOR_TOKEN, oBook.m_oAuthor.get(eLanguage));
			if(sText.contains(BOOK_TOKEN))
				sText = sText.replace(BOOK_TOKEN, sTitle);
						
			// A two-word title such as "2 Peter" splits into ["2", "Peter"]. [BOOK_NAME] then
			// becomes "Peter" and [ORDINAL] becomes " second" in English. Any first word other
			// than "1" or "2" gives the third ordinal.
			if(oSplit != null && oSplit.length == 2)
			{
				sText = sText.replace(BOOK_NAME_TOKEN, oSplit[1]);
				
				String sOrdinal = "";
				// These default words serve every language except English, which is overridden
				// just below.
				if(oSplit[0].equals("1"))
					sOrdinal = "الأولى";
				else if(oSplit[0].equals("2"))
					sOrdinal = "الثانية";
				else
					sOrdinal = "الثالثة";
									
				if(eLanguage == Language.Type.ENGLISH)
				{
					if(oSplit[0].equals("1"))
						sOrdinal = "first";
					else if(oSplit[0].equals("2"))
						sOrdinal = "second";
					else
						sOrdinal = "third";
				}
				
				// The space is attached to the ordinal so that the other branch, which removes the
				// token, leaves no extra space behind.
				sOrdinal = " " + sOrdinal;
				sText = sText.replace(ORDINAL_TOKEN, sOrdinal);
			}
			else
			{
				if(sText.contains(BOOK_NAME_TOKEN))
					sText = sText.replace(BOOK_NAME_TOKEN, sTitle);
				
				sText = sText.replace(ORDINAL_TOKEN, "");
			}
				
			// Coptic results are stored under COPTIC_READING instead of COPTIC.
			if(eLanguage == Language.Type.COPTIC)
				eLanguage = Language.Type.COPTIC_READING;
					
			ret.put(eLanguage, sText);
		}
		
		return ret.isEmpty() ? null : ret;
	}

	public HashMap<Language.Type, String> getIntroduction(String sBook)
	{
		return getIntroConclusion(sBook, true);
	}

	public HashMap<Language.Type, String> getConclusion(String sBook)
	{
		return getIntroConclusion(sBook, false);
	}

	public final String getTitle(String sBook, Language.Type eLanguage)
	{
		Book oBook = m_oBooks.get(sBook);
		return oBook.m_oTitle.get(eLanguage);
	}
	
	public boolean isGospel(String sBook)
	{
		Book oBook = m_oBooks.get(sBook);
		// Precondition: the book has a style attribute. Returns true only for the exact style id
		// gospel.
		return oBook.m_sStyle.equals(STYLE_GOSPEL);
	}
}
