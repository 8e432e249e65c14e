/*
 * Turns the tag's "reference" attribute (a book name, then a chapter, a verse or a range,
 * optionally with bracketed sub-verse text) into child tags holding the verse text in each
 * language. onPreParseChildren calls handleReference, which splits off the book name, builds an
 * Arabic display string, and asks getBibleVerses for the verses. The two processVerseNotation
 * overloads then cut each verse at its sub-verse markers. handleReference adds an optional title,
 * section or comment, the book introduction, one Text per verse and the conclusion. When verse
 * numbers are shown, the verse texts wait in m_oVerseIdMap until onExit hands them to the state
 * manager.
 */
package com.app.copticreader.tags;

import com.app.copticreader.BibleBooks;
import com.app.copticreader.CrException;
import com.app.copticreader.Globals;
import com.app.copticreader.SqlDatabase.Verse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BibleReference extends Tag
{
    
    public static final String NAME = "BibleReference";
    
    /**
     * Sub-verse delimiters as written in the reference attribute; handleReference rewrites each
     * one to the triple form below before any parsing.
     */
    public static final String SUBVERSE_LEFT_REF = "[";
    public static final String SUBVERSE_RIGHT_REF = "]";
    
    /**
     * Delimiters as they appear in the stored verse text. removeBrackets drops each [[[...]]]
     * group with its contents, and trimVerseNotationLanguage cuts a verse at a matching group.
     */
    public static final String SUBVERSE_LEFT_SQL = "[[[";
    public static final String SUBVERSE_RIGHT_SQL = "]]]";
    
    /**
     * Mutable out-parameter for getBibleVerses. It is set true when a verse range is read and
     * false for a whole chapter, and handleReference uses it to decide whether the book
     * introduction and conclusion are added.
     */
    public class BoolRef
    {
        public boolean value;
    }
    
    /**
     * Created only when showVerseNumbers is set and the children are being populated. It maps each
     * verse Text tag's id to that verse's plain per-language text, in verse order, so onExit can
     * register them in that order.
     */
    private LinkedHashMap<Long, HashMap<Language.Type, String>> m_oVerseIdMap;
    
    public BibleReference(HashMap<String, String> attributes)
    {
        super(attributes);
    }
    
    // Looks for the first digit (0-9)
    // Returns the index of the character before that
    private int findSpaceBeforeFirstNumber(String _sRef)
    {
        int length = _sRef.length();
        
        for (int x = 1; x < length; x++)  // So 1 Cor doesn't fail
        {
            char ch = _sRef.charAt(x);
            if (ch >= '0' && ch <= '9')
            {
                // Assumes the character before the digit separates the book name from the numbers;
                // for "1 Cor 2:3" the scan starts at index 1, finds '2' at index 6 and returns 5.
                return x - 1;
            }
        }
        
        // Reached when no digit follows the first character, e.g. a bare book name with no
        // chapter.
        throw new CrException("Invalid reference: " + _sRef);
    }
    
    private boolean getChapterAndVerse(String _sString, StringBuilder _oChapter, StringBuilder _oVerse)
    {
        // Gives false unless the text has exactly one colon: "3:14" yields chapter "3" and verse
        // "14", while "3" fails. The builders are appended to, so callers must pass empty ones.
        String[] words = _sString.split(":");
        if (words.length != 2) return false;
        
        _oChapter.append(words[0]);
        _oVerse.append(words[1]);
        
        return true;
    }

    private void onInvalidReference(String _sRef)
    {
        throw new CrException("Invalid reference: " + _sRef);
    }
    
    private boolean isAddVerseToToc()
    {
        // The same attribute that turns on verse numbers also decides whether verse text is sent
        // to the table of contents in onExit.
        return this.getBool("showVerseNumbers");
    }
    
    private void extractBookAndReference(String _sRef, StringBuilder _oBookName, StringBuilder _oVerse)
    {
        int spaceBeforeNumber = this.findSpaceBeforeFirstNumber(_sRef);
        
        // For "1 Cor 2 : 3" the book is "1 Cor" and the rest becomes "2:3". Spaces inside
        // bracketed sub-verse text are removed as well.
        String sBookName = _sRef.substring(0, spaceBeforeNumber);
        String sVerseNumbers = _sRef.substring(spaceBeforeNumber + 1);
        // Remove any spaces (e.g. " 4 : 12 ")
        sVerseNumbers = sVerseNumbers.replace(" ", "");
        
        _oBookName.append(sBookName);
        _oVerse.append(sVerseNumbers);
    }
    
    private int countCharacters(String _sString, String _sSearch)
    {
        // Limit -1 keeps trailing empty pieces, so a delimiter at the very end still counts:
        // "a[[[b[[[" splits into three pieces, giving 2.
        int count = _sString.split(java.util.regex.Pattern.quote(_sSearch), -1).length - 1;
        return count;
    }
   
    public String removeBrackets(String _sString)
    {
        // The non-greedy match removes each group separately, so "14[[[a]]]x[[[b]]]" becomes "14x"
        // instead of also losing the text between the groups.
        String sSearch = java.util.regex.Pattern.quote(SUBVERSE_LEFT_SQL) +  ".*?" + java.util.regex.Pattern.quote(SUBVERSE_RIGHT_SQL);
        return _sString.replaceAll(sSearch, "");
    }
    
    /**
     * Turns a verse string such as "14[[[words]]]" into the number 14 and appends "[[[words]]]" to
     * _oSubVerseRef; that group later marks where the verse text is cut. Any other non-numeric
     * text left after the groups are removed makes Integer.valueOf throw NumberFormatException.
     */
    private int processVerseNotation(String _sBookName, String _sChapterNum, String _sVerseRef, StringBuilder _oSubVerseRef)
    {
        int iVerse;
        
        String sLeftDelim = java.util.regex.Pattern.quote(SUBVERSE_LEFT_SQL);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(sLeftDelim).matcher(_sVerseRef);
        if (m.find())
        {
            int iStartIndex = m.start();
            
            String sRightDelim = java.util.regex.Pattern.quote(SUBVERSE_RIGHT_SQL);
            m = java.util.regex.Pattern.compile(sRightDelim).matcher(_sVerseRef);
            // Only the first "]]]" in the string is used; if it lies before the opening "[[[", the
            // reference is rejected.
            if (!m.find() || m.start() <= iStartIndex)
            {
                throw new CrException("Could not find matching end bracket in " + _sBookName + " " + _sChapterNum + ":" + _sVerseRef);
            }
            
            // The delimiters are kept so the fragment can be matched literally inside the stored
            // verse text.
            _oSubVerseRef.append(_sVerseRef.substring(iStartIndex, m.start() + SUBVERSE_RIGHT_SQL.length()));
            
            iVerse = Integer.valueOf(removeBrackets(_sVerseRef));
        }
        else
        {
            iVerse = Integer.valueOf(_sVerseRef);
        }
        
        return iVerse;
    }
    
    // Returns the trimmed text; the bracket count is stored in _oBracketCount (-1 if there is no text)
    private String trimVerseNotationLanguage(String text, String _sBookName, String _sVerseRef, EVerseLocation _eVerseLocation, AtomicInteger _oBracketCount)
    {        
        // Set before the early return, so a language with null or empty text reports no count and
        // is skipped by trimVerseNotation's cross-language check.
        _oBracketCount.set(-1);
        
        if (text == null || text.isEmpty()) return text;
        
        int iBracketCount = countCharacters(text, SUBVERSE_LEFT_SQL);
        // Every opening group needs a closing one; differing counts stop the whole reference with
        // an exception.
        if (iBracketCount != countCharacters(text, SUBVERSE_RIGHT_SQL)) throw new CrException("Bible verse bracket mismatch in language: " + _sBookName);
        
        _oBracketCount.set(iBracketCount);
        
        // Middle verses, and first or last verses with no sub-verse reference, keep all their text
        // and only lose every bracket group.
        if (_sVerseRef.isEmpty() || _eVerseLocation == EVerseLocation.VERSE_MIDDLE)
        {
            text = removeBrackets(text);
            return text;
        }
      
        // The sub-reference, brackets included, must appear literally in this language's text, so
        // every language with text must carry the same marker.
        int iIndex = text.indexOf(_sVerseRef);
        if (iIndex == -1) throw new CrException("Could not find sub verse reference \"" + _sVerseRef + "\" in " + _sBookName);
        
        // For the text "A[[[x]]]B" and the reference "[[[x]]]", the first verse keeps "B" (reading
        // starts after the marker) and the last verse keeps "A" (reading stops before it).
        if (_eVerseLocation == EVerseLocation.VERSE_FIRST)
        {
            text = text.substring(iIndex + _sVerseRef.length());
        }
        else
        {
            text = text.substring(0, iIndex);
        }
        
        // After the appropriate substring has been extracted, trim the brackets
        text = removeBrackets(text);
        
        return text;
    }
    
    /**
     * Applies the same cut to every language of one verse and requires all languages that have
     * text to carry the same number of bracket groups.
     */
    private void trimVerseNotation(String _sBookName, String _sVerseRef, EVerseLocation _eVerseLocation, HashMap<Language.Type, Verse> _oAllLanguages)
    {
        // The first language with text fixes the expected count, and later languages must match
        // it.
        int iBracketCount = -1;

        for (Map.Entry<Language.Type, Verse> entry: _oAllLanguages.entrySet())
        {
            AtomicInteger oLanguageBracketCount = new AtomicInteger(0);
            // The trimmed text is written back into the Verse object, so the passage list is
            // changed in place.
            entry.getValue().m_sText = trimVerseNotationLanguage(entry.getValue().m_sText, _sBookName, _sVerseRef, _eVerseLocation, oLanguageBracketCount);

            if (oLanguageBracketCount.get() == -1) continue;
            
            if (iBracketCount == -1)
            {
                iBracketCount = oLanguageBracketCount.get();
            }
            else if (oLanguageBracketCount.get() != iBracketCount)
            {
                throw new CrException("Bible verse bracket mismatch found between languages: " + _sBookName);
            }
        }
    }
    
    /**
     * Walks a passage, giving the first entry VERSE_FIRST, the last VERSE_LAST and those between
     * VERSE_MIDDLE; the location is updated after each entry.
     */
    private void processVerseNotation(String _sBookName, String _sFirstVerse, String _sLastVerse, ArrayList<HashMap<Language.Type,Verse>> _oPassage)
    {
        EVerseLocation eVerseLocation = EVerseLocation.VERSE_FIRST;
        
        int iCount = 0;
        for (HashMap<Language.Type, Verse> allLanguages: _oPassage)
        {
            // Fetch the appropriate verse reference
            String sVerseRef = "";
            // Middle verses get an empty reference, so trimVerseNotationLanguage removes their
            // brackets without searching for a marker.
            if (eVerseLocation == EVerseLocation.VERSE_MIDDLE)
            {
                sVerseRef = "";
            }
            else if (eVerseLocation == EVerseLocation.VERSE_FIRST)
            {
                sVerseRef = _sFirstVerse;
            }
            else if (eVerseLocation == EVerseLocation.VERSE_LAST)
            {
                sVerseRef = _sLastVerse;
            }
            
            // Trim the sub verse notation
            trimVerseNotation(_sBookName, sVerseRef, eVerseLocation, allLanguages);
            
            iCount++;
            // With three entries the locations run FIRST, MIDDLE, LAST; with two, FIRST then LAST.
            // A single entry is handled only as FIRST, so only the start sub-reference applies to
            // it.
            if (iCount >= _oPassage.size() - 1)
            {
                eVerseLocation = EVerseLocation.VERSE_LAST;
            }
            else
            {
                eVerseLocation = EVerseLocation.VERSE_MIDDLE;                
            }
        }
    }
    
    /**
     * Accepts "12" (whole chapter), "3:14", "1:22-5" or "1:22-2:5" in _sVerseReference, and uses
     * _sBibleRef only for the colon test and in error messages. It returns one language-keyed map
     * per verse.
     */
    protected ArrayList<HashMap<Language.Type,Verse>> getBibleVerses(String _sBibleRef, String _sBookName, String _sVerseReference, BoolRef _oReadDatabase)
    {
        // "1:22-2:5" splits into "1:22" and "2:5"; only the first two pieces are read below.
        String[] parts = _sVerseReference.split("-");
        
        StringBuilder oStartVerse = new StringBuilder();
        StringBuilder oEndVerse = new StringBuilder();

        // Expect 2 parts: The start reference, and the end reference
        if (_sBibleRef.contains(":") || parts.length != 1)
        {
            // Splitting yields no pieces only when the reference holds nothing but hyphens.
            if (parts.length == 0) this.onInvalidReference(_sBibleRef);
            
            // The start piece must itself contain one colon, so a colon-free range such as "3-5"
            // is rejected here.
            if (!this.getChapterAndVerse(parts[0], oStartVerse, oEndVerse)) this.onInvalidReference(_sBibleRef);
        }
        
        else  // Just chapter in the following format: "12". Should be only a chapter
        {
            // A whole chapter sets the flag to false, which keeps the book introduction and
            // conclusion out of the output.
            _oReadDatabase.value = false;
            int chapter = Integer.valueOf(_sVerseReference);
            ArrayList<HashMap<Language.Type, Verse>> text = Globals.Instance().getSqlDatabase().getBibleChapter(_sBookName, chapter);
            // Empty sub-references make every verse of the chapter simply lose its bracket groups.
            this.processVerseNotation(_sBibleRef, "", "", text);
            return text;
        }
        
        String sChapterStart = oStartVerse.toString();
        // oStartVerse now holds the start chapter and oEndVerse the start verse, as filled by
        // getChapterAndVerse.
        String sVerseStart = oEndVerse.toString();

        String sChapterEnd = "";
        String sVerseEnd = "";
        
        StringBuilder oEndChapter = new StringBuilder();
        StringBuilder oEndPart = new StringBuilder();
        
        // Just one reference listed, e.g. "3 : 14"
        if (parts.length == 1)
        {
            sChapterEnd = sChapterStart;
            sVerseEnd = sVerseStart;
        }
        
        // Multiple verses listed, e.g. "1 : 22 - 2 : 5" or "1 : 22 - 5"
        else
        {
            // Parse the end verse if it exists (1 : 22 - 2 : 5, or 1 : 22 - 5)
            sChapterEnd = sChapterStart;
            String oEndPair = parts[1];
            if (oEndPair.contains(":"))
            {
                if (!this.getChapterAndVerse(oEndPair, oEndChapter, oEndPart)) this.onInvalidReference(_sBibleRef);
                
                // In "1 : 22 - 2 : 5", oEndChapter is now "2" and oEndPart is "5"
                sChapterEnd = oEndChapter.toString();
                sVerseEnd = oEndPart.toString();
            }
            else
            {
                // In "1 : 22 - 5", the end verse is "5" in the start chapter
                sVerseEnd = oEndPair;
            }
        }
        
        // For "1:22[[[words]]]-5" this gives chapter 1, verses 22 to 5 of the same chapter, and
        // "[[[words]]]" trims the start of verse 22.
        int iStartChapterId = Integer.valueOf(sChapterStart);

        // This is so the brackets can be removed, i.e. [[[ ... ]]]
        StringBuilder oSubStartVerse = new StringBuilder();
        int iStartVerseId = this.processVerseNotation(_sBookName, sChapterStart, sVerseStart, oSubStartVerse);
        
        int iEndChapterId = Integer.valueOf(sChapterEnd);
        
        // This is so the brackets can be removed, i.e. [[[ ... ]]]
        StringBuilder oSubEndVerse = new StringBuilder();
        // An end sub-reference such as "5[[[words]]]" makes the last verse keep only the text
        // before that group.
        int iEndVerseId = this.processVerseNotation(_sBookName, sChapterEnd, sVerseEnd, oSubEndVerse);
        
        // A verse range sets the flag, so the introduction and conclusion may be added.
        _oReadDatabase.value = true;
        ArrayList<HashMap<Language.Type, Verse>> passage = Globals.Instance().getSqlDatabase().getBibleVerse(_sBookName, iStartChapterId, iStartVerseId, iEndChapterId, iEndVerseId);
        this.processVerseNotation(_sBibleRef, oSubStartVerse.toString(), oSubEndVerse.toString(), passage);
        return passage;
    }
    
    protected HashMap<Language.Type,Verse> getPsalm(String _sBookName)
    {
        // When called from handleReference, this receives the whole unescaped reference, not just
        // the book name.
        return Globals.Instance().getSqlDatabase().getPsalm(_sBookName);
    }
    
    private void handleReference(StringBuilder _oDisplay, boolean _bPopulate)
    {
        String sBibleRef = this.getAttribute("reference");
        // Rewrites "[" and "]" to the triple form used in stored text. sBibleRef itself stays
        // unescaped for titles, display text and psalm lookups.
        String sBibleRefEscaped = sBibleRef.replaceAll(java.util.regex.Pattern.quote(SUBVERSE_LEFT_REF), SUBVERSE_LEFT_SQL);
        sBibleRefEscaped = sBibleRefEscaped.replaceAll(java.util.regex.Pattern.quote(SUBVERSE_RIGHT_REF), SUBVERSE_RIGHT_SQL);
        
        // A Psalms reference with a colon skips book and verse parsing and is fetched whole by
        // getPsalm; without a colon it takes the normal chapter path.
        boolean bIsPsalm = sBibleRef.contains("Psalms");
        boolean bHasColon = sBibleRef.contains(":");
        boolean bIsPsalmVerse = bIsPsalm && bHasColon;

        /////////////////////////////////////////////////////////////////////
        // Extract requested verses
        /////////////////////////////////////////////////////////////////////
        StringBuilder oBookName = new StringBuilder();
        StringBuilder oVerseReference = new StringBuilder();

        if (bIsPsalmVerse)
        {
            oBookName.append("Psalms");
        }
        else
        {
            this.extractBookAndReference(sBibleRefEscaped, oBookName, oVerseReference);
        }
        
        /////////////////////////////////////////////////////////////////////
        // Format the display text (Since no database lookup is necessary)
        /////////////////////////////////////////////////////////////////////
        BibleBooks books = Globals.Instance().getBibleBooks();
        String sBookEnglish = oBookName.toString();
        String sBookArabic = books.getTitle(sBookEnglish, Language.Type.ARABIC);
        // Swaps the English book name for its Arabic title in the unescaped reference and adds a
        // space after each colon, so "3:16" is shown as "3: 16".
        String sDisplayText = sBibleRef.replace(oBookName.toString(), sBookArabic);
         sDisplayText = sDisplayText.replace(":", ": ");

        /////////////////////////////////////////////////////////////////////
        // Determine how to display it (Not at all, as a comment, title or section)
        /////////////////////////////////////////////////////////////////////
        String type = this.getAttribute("type");
        boolean bTitleOnly = (type != null && type.equals("title"));
        boolean bAddSection = (type != null && type.equals("section"));
        boolean bCollapsed = this.getBool("collapsed");
        boolean bAddComment = (type != null && type.equals("comment"));
        
        // hideIntroConclusion sets both flags; hideIntro and hideConclusion set one each.
        boolean bHideIntro = this.getBool("hideIntroConclusion") || this.getBool("hideIntro");
        boolean bHideConclusion = this.getBool("hideIntroConclusion") || this.getBool("hideConclusion");
        
        /////////////////////////////////////////////////////////////////////
        // If we're hiding both the introduction and conclusion for this book, then reset the
        // "First chapter in a series"
        /////////////////////////////////////////////////////////////////////
        if (bHideIntro && bHideConclusion && books.isGospel(sBookEnglish))
        {
            this.getStateManager().updateGospelIntro(_oDisplay, sBookEnglish);
        }
        
        if (!_bPopulate) return; // We can exit after adding the GospelIntro line
        
        /////////////////////////////////////////////////////////////////////
        // Fetch the text from the database
        /////////////////////////////////////////////////////////////////////
        ArrayList<HashMap<Language.Type,Verse>> data;
        BoolRef readDb = new BoolRef();
        // Psalm verses come back as a one-entry list, so the verse loop below treats them like any
        // passage. The flag is forced true so the book introduction and conclusion can still be
        // added.
        if (bIsPsalmVerse)
        {
            data = new ArrayList<HashMap<Language.Type,Verse>>();
            data.add(this.getPsalm(sBibleRef));
            readDb.value = true;
        }
        else
        {
            data = this.getBibleVerses(sBibleRefEscaped, oBookName.toString(), oVerseReference.toString(), readDb);
        }
                
        // Children go under this tag unless a section is created; in that case the title,
        // introduction, verses and conclusion all nest inside the section.
        Tag displayParent = this;
        
        if (bTitleOnly || bAddSection)
        {
            if (bAddSection)
            {
                HashMap<String, String> attr = new HashMap<String, String>();
                // Only an uncollapsed section gets expanded=true; a collapsed one gets no
                // attribute.
                if (!bCollapsed) attr.put("expanded", "true");
                
                Section sec = new Section(attr);
                addChild(sec);
                displayParent = sec;
            }
            
            Title title = new Title(null);
            title.setText(Language.Type.ENGLISH, sBibleRef);
            title.setText(Language.Type.ARABIC, sDisplayText);
            
            displayParent.addChild(title);
        }
        
        else if (bAddComment)
        {
            Comment com = new Comment(null);
            com.setText(Language.Type.ENGLISH, sBibleRef);
            com.setText(Language.Type.ARABIC, sDisplayText);
            // No section exists in this branch, so the comment and all later children sit directly
            // under this tag.
            this.addChild(com);
        }

        /////////////////////////////////////////////////////////////////////
        // The introduction to the book
        /////////////////////////////////////////////////////////////////////
        if (!bHideIntro && readDb.value)
        {
            HashMap<Language.Type, String> intro = Globals.Instance().getBibleBooks().getIntroduction(sBookEnglish);
            if (intro != null)
            {
                Text txt = new Text(null);
                for (Language.Type eLanguage: intro.keySet())
                {
                    String sText = intro.get(eLanguage);
                    txt.setText(eLanguage, sText);
                }
                
                displayParent.addChild(txt);
            }
        }
        
        boolean bShowVerseNumbers = this.isAddVerseToToc();
        if (bShowVerseNumbers)
        {
            // Rebuilt on each population, so only the verses from the latest fetch reach onExit.
            m_oVerseIdMap = new LinkedHashMap<Long, HashMap<Language.Type, String>>();
        }
        
        for (HashMap<Language.Type,Verse> currentVerse: data)
        {
            Text txt = new Text(null, bShowVerseNumbers);
            HashMap<Language.Type, String> display = new HashMap<Language.Type, String>();
            for (Language.Type eLanguage: currentVerse.keySet())
            {
                String sText = "";
                Verse v = currentVerse.get(eLanguage);
                // Psalm verses and both Coptic types get no verse number. Other languages get
                // "<strong>N</strong> " in front of the text, e.g. "<strong>16</strong> " for
                // verse 16.
                if (!bIsPsalmVerse && eLanguage != Language.Type.COPTIC && eLanguage != Language.Type.COPTIC_READING)
                {
                    sText = "<strong>" + v.m_iNumber + "</strong> ";
                }
                sText += v.m_sText;
                txt.setText(eLanguage, sText);
                
                // The table-of-contents copy keeps the bare verse text without the number markup.
                display.put(eLanguage, v.m_sText);
            }
            
            if (bShowVerseNumbers)
            {
                m_oVerseIdMap.put(txt.m_lId, display);
            }
            
            displayParent.addChild(txt);
        }
        
        /////////////////////////////////////////////////////////////////////
        // The conclusion for the book
        /////////////////////////////////////////////////////////////////////
        if (!bHideConclusion && readDb.value)
        {
            HashMap<Language.Type, String> conclusion = Globals.Instance().getBibleBooks().getConclusion(sBookEnglish);
            if (conclusion != null) {
                Text txt = new Text(null);
                for (Language.Type eLanguage: conclusion.keySet())
                {
                    String sText = conclusion.get(eLanguage);
                    txt.setText(eLanguage, sText);
                }
                
                displayParent.addChild(txt);
            }
        }
    }
    
    @Override
    public void onPreParseChildren(StringBuilder _oDisplay)
    {
        boolean bPopulate = false;
        // Children are built only on the first call. Later calls still enter handleReference, but
        // there only the gospel-introduction update runs before it returns.
        if (m_oChildren == null)
        {
            m_oChildren = new ArrayList<Tag>();
            bPopulate = true;
        }
        
        this.handleReference(_oDisplay, bPopulate);
    }
    
    @Override
    public void onExit(StringBuilder _oDisplay)
    {
        if (m_oVerseIdMap != null)
        {
            // Add the text to the toc object (for when 'show verses is in the toc' is enabled)
            for (Map.Entry<Long, HashMap<Language.Type, String>> verse: m_oVerseIdMap.entrySet())
            {
                // LinkedHashMap iteration passes the verses to the state manager in reading order.
                this.getStateManager().addVerseTitle(verse.getKey(), verse.getValue());
            }
        }
        
        super.onExit(_oDisplay);
    }
    
    /**
     * Where a verse sits in a fetched passage; this decides which side of a sub-verse marker is
     * kept.
     */
    enum EVerseLocation
    {
        VERSE_FIRST,
        VERSE_MIDDLE,
        VERSE_LAST
    }
}
