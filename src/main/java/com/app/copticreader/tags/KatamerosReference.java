/*
 * Reads a lectionary reading from an encrypted XML file instead of the Bible database, reusing
 * BibleReference's display logic unchanged. The reference, with ':' turned into '.', names a .cr
 * file under readings/katameros. getBibleVerses parses the file's child nodes as verses and their
 * children as per-language text, and getPsalm returns the first of those verses. checkErrors
 * throws when the file cannot be opened. onExit, during test runs, records a testing error when
 * parsing fails.
 */
package com.app.copticreader.tags;

import com.app.copticreader.CrException;
import com.app.copticreader.EncryptedAsset;
import com.app.copticreader.Globals;
import com.app.copticreader.SqlDatabase.Verse;
import com.app.copticreader.XmlNode;
import com.app.copticreader.XmlNodeParser;

import java.util.ArrayList;
import java.util.HashMap;

public class KatamerosReference extends BibleReference
{
    
    public static final String NAME = "KatamerosReference";
    
    public KatamerosReference(HashMap<String,String> _oAttributes)
    {
    	super(_oAttributes);
    }
    
    private String generateFileName(String _sReference)
    {
    	// E.g. "John 3:16" becomes "John 3.16", which names the file readings/katameros/John
    	// 3.16.cr.
    	return _sReference.replace(':', '.');
    }
    
    private String generateFullFilePath(String _sFileName)
    {
    	return Globals.Instance().getEncryptedDocumentsPath() + "/readings/katameros/" + _sFileName + ".cr";
    }
    
    @Override
    protected ArrayList<HashMap<Language.Type,Verse>> getBibleVerses(String _sBibleRef, String _sBookName, String _sVerseReference, BoolRef _oReadDatabase)
    {
    	// The book name and verse reference are ignored. The flag is set so the inherited code
    	// adds the book introduction and conclusion; callers in this class pass null for it.
    	if (_oReadDatabase != null) _oReadDatabase.value = true;
    	
    	ArrayList<HashMap<Language.Type,Verse>> result = new ArrayList<HashMap<Language.Type,Verse>>();
    	
    	String filename = this.generateFileName(_sBibleRef);
    	String path = this.generateFullFilePath(filename);
    	
    	XmlNode doc = XmlNodeParser.parse(path);
    	
    	ArrayList<XmlNode> verses = doc.getChildren();
    	
    	for (int x = 0; x < verses.size(); x++)
    	{
    		HashMap<Language.Type, Verse> currentVerse = new HashMap<Language.Type, Verse>();
    		
    		XmlNode verse = verses.get(x);
    		ArrayList<XmlNode> languages = verse.getChildren();
    		
    		String number = verse.getAttribute("verse");
    		int verseNumber = 0;
    		// Verses without a "verse" attribute get the number 0.
    		if (number != null)
    		{
    			verseNumber = Integer.valueOf(number);
    		}

    		for (int y = 0; y < languages.size(); y++)
    		{
    			XmlNode lang = languages.get(y);
    			String id = lang.getAttribute("id");
    			
    			String text = lang.getText();
    			// Escapes '<' so the text shows literally in the HTML output. Unlike the database
    			// path, no sub-verse trimming is applied to this text.
    			text = text.replace("<", "&lt;");
    			
    			Verse currentLanguage = new Verse(text, verseNumber);
    			// Each language node's id attribute selects the Language.Type key, and a repeated
    			// id overwrites the earlier text.
    			currentVerse.put(Language.Type.fromLanguage(id), currentLanguage);
    		}
    		
    		result.add(currentVerse);
    	}
    	
        return result;
    }

	@Override
	protected HashMap<Language.Type,Verse> getPsalm(String _sBookName)
	{
		// Returns the file's first verse; a file with no verses makes get(0) throw
		// IndexOutOfBoundsException.
		return this.getBibleVerses(_sBookName, null, null, null).get(0);
	}
    
    @Override
    public void checkErrors()
    {
    	String reference = this.getAttribute("reference");
    	String filename = this.generateFileName(reference);
    	String path = this.generateFullFilePath(filename);
    	try
    	{
    		EncryptedAsset file = new EncryptedAsset(path);
    		// Opening and closing the asset is enough to show it exists; any exception is turned
    		// into a CrException naming the reference.
    		file.open().close();
    	}
    	catch (Exception e)
    	{
    		throw new CrException("KatamerosReference '" + reference + "' does not exist.");
    	}
    }
    
    @Override
    public void onExit(StringBuilder _oDisplay)
    {
    	// The parent's exit runs first, so verse titles are registered before the test-only parse.
    	super.onExit(_oDisplay); 
    	
    	// If we're in a null _oDisplay then that means we're being parsed in for checking errors
    	// When checking errors, we want to check that this reference is valid
    	if (_oDisplay == null && Globals.Instance().getDocumentDatabase().isRunningTest())
    	{
    		String reference = this.getAttribute("reference");
    		try
    		{
    			// Only a CrException is caught and recorded as a testing error; other exceptions
    			// from parsing propagate.
    			this.getBibleVerses(reference, null, null, null);
    		}
    		catch (CrException e)
    		{
    			Globals.Instance().getDocumentDatabase().addTestingError("Invalid KatamerosReference: " + reference);
    		}
    	}
    }
}
