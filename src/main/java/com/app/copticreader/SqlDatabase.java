/*
 * Gives read-only access to a bundled SQLite database of Bible verses and psalms, where each row
 * holds Coptic, English and Arabic text. On construction, the database file is written from an
 * asset stream unless a readable copy already exists. Each public lookup (getBibleVerse,
 * getBibleChapter, getPsalm) calls an attempt method that opens the file, queries it, turns rows
 * into language-to-Verse maps through getRecord, and closes it in a finally block. When SQLite
 * reports corruption, the lookup rewrites the file with create(true) and tries again, up to
 * MAX_ATTEMPTS tries in total.
 */
package com.app.copticreader;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.copticreader.tags.Language;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SqlDatabase extends SQLiteOpenHelper
{
	/**
	 * Holds one language's text of a row. m_iNumber comes from the query's first column, which is
	 * the verse number for Bible lookups and the row _id for psalms.
	 */
	public static class Verse
	{
		public String m_sText;
		public int m_iNumber;
		
		public Verse(String sText, int iNumber)
		{
			m_sText = sText;
			m_iNumber = iNumber;
		}
	}
	
    private static String DB_RAW_NAME = "copticreader";
    private static String DB_NAME = DB_RAW_NAME + ".db";
	private static String DB_ENC_NAME = DB_RAW_NAME + ".cr"; // Extension .cr (coptic reader)
	private static final int MAX_ATTEMPTS = 3; // Attempts to copy DB in case of corruption, or attempts to make query in case of db corruption
	
    private SQLiteDatabase m_oDatabase;
    
    public SqlDatabase(boolean forceCreate)
    {
        // The version is fixed at 1 and onCreate/onUpgrade are empty, so the helper never builds a
        // schema; all tables come from the copied file.
        super(CopticReader.Instance(), DB_NAME, null, 1);
        create(forceCreate);
    }

    private void create(boolean forceCreate)
    {
    	// A file that opens read-only counts as present and is left alone. Only forceCreate,
    	// passed as true by the corruption handlers, overwrites it.
    	if (!forceCreate && databaseExists()) { return; }
  	 	
    	for (int i = 0; i < MAX_ATTEMPTS; ++i)
    	{
    		// Opening and closing through the helper lets it create the database file and its
    		// directory if they are missing, before FileOutputStream writes over it.
    		getReadableDatabase().close();

			try
			{
				// The database does not exist, or we are forcing copy -- create it
				copyDatabase();
				return;
			}
			catch (Exception x) {  }
    	}
    	// Any exception from copyDatabase is swallowed above, so this is reached only after all
    	// MAX_ATTEMPTS copies have failed.
    	throw new CrException("Error copying database");
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    private String getDbPath()
    {
        return CopticReader.Instance().getDatabasePath(DB_NAME).getPath();
    }

    private boolean databaseExists()
    {
        SQLiteDatabase checkDB = null;
        try
        {
            // Opening fails with SQLiteException when the file is missing or cannot be opened,
            // which leaves checkDB null and makes the method return false.
            checkDB = SQLiteDatabase.openDatabase(getDbPath(), null, SQLiteDatabase.OPEN_READONLY);
        }
        catch (SQLiteException e) {  }
        if (checkDB != null) { checkDB.close(); }
        return checkDB != null;
    }
    
    // Copies the encrypted database asset to the database path
    private void copyDatabase() throws Exception
	{
    	SdCard.log("SqlDatabase.copyDatabase()");
    	
        // Open your local db as the input stream
        InputStream encryptedInput = new EncryptedAsset(Globals.Instance().getEncryptedDatabasesPath() + "/" + DB_ENC_NAME).open();

        // Open the empty db as the output stream
        OutputStream output = new FileOutputStream(getDbPath());

        try
        {
            // transfer bytes from the input file to the output file
            byte[] buffer = new byte[32 * 1024];
            int length;
            // read returns -1 at end of stream. The loop also stops on a zero-length read.
            while ((length = encryptedInput.read(buffer)) > 0)
            {
                output.write(buffer, 0, length);
            }

            output.flush();
        }
        finally
        {
            // Close the streams, also when the copy fails and create() moves on to the next attempt.
            output.close();
            encryptedInput.close();
        }
    }
    
    // Opens the database file read-only
    public void open() throws SQLException
    {
        // Must run before any query, because m_oDatabase is replaced on every attempt and closed
        // again by close().
        m_oDatabase = SQLiteDatabase.openDatabase(getDbPath(), null, SQLiteDatabase.OPEN_READONLY);
    }
    
    // Closes the database
    @Override
    public synchronized void close()
    {
    	if (m_oDatabase != null) m_oDatabase.close();
        // Also closes the database the helper opened, for example through getReadableDatabase in
        // create().
        super.close();
    }
    
    public int getBibleVerseId(String sBook, int iChapter, int iVerse)
    {
        Cursor c = m_oDatabase.query("Bible"
        		, new String[] {"_id", "Coptic", "English", "Arabic"}
        		, "Book = ? AND Chapter = ? AND Verse = ?"
        		, new String [] {sBook, String.valueOf(iChapter), String.valueOf(iVerse)}, null, null, null);
        
        // Exactly one row must match; no match or duplicate rows throw CrException.
        if (c.getCount() != 1) { c.close(); throw new CrException("Could not find reference " + sBook + " " + iChapter + ":" + iVerse); }
        
        c.moveToFirst();
        int iId = c.getInt(0);
        c.close();
        
        return iId;    	
    }
    
    private HashMap<Language.Type, Verse> getRecord(Cursor c)
    {
        HashMap<Language.Type, Verse> oResult = new HashMap<Language.Type, Verse>();
        // Callers must select columns in the order number/_id, Coptic, English, Arabic, because
        // values are read by position.
        int iId = c.getInt(0);
        
        String sCoptic = c.getString(1);
        // Null or empty columns are skipped, so the map can lack a language or be empty.
        if (sCoptic != null && sCoptic.length() != 0) oResult.put(Language.Type.COPTIC_READING, new Verse(sCoptic, iId));
        String sEnglish = c.getString(2);
        if (sEnglish != null && sEnglish.length() != 0) oResult.put(Language.Type.ENGLISH, new Verse(sEnglish, iId));
        String sArabic = c.getString(3);
        // Arabic text is passed through TashkeelRemoval.processText before it is stored.
        if (sArabic != null && sArabic.length() != 0) oResult.put(Language.Type.ARABIC, new Verse(TashkeelRemoval.processText(sArabic), iId));
        
        return oResult;
    }

    private ArrayList<HashMap<Language.Type, Verse>> attemptGetBibleVerse(String sStartBook, int iStartChapter, int iStartVerse, int iEndChapter, int iEndVerse) {
       
        try {
	         open();        
	         int startId = getBibleVerseId(sStartBook, iStartChapter, iStartVerse);
	         // The end verse is looked up in the start book, so a range never spans two books.
	         int endId = getBibleVerseId(sStartBook, iEndChapter, iEndVerse);
	         
	         // Relies on _id following reading order. For example, if 3:16 has _id 100 and 3:18
	         // has _id 102, rows 100, 101 and 102 come back. An end before the start gives no rows
	         // and throws below.
	         Cursor c = m_oDatabase.query(
	        		 "Bible"
	        		 , new String[] {"Verse", "Coptic", "English", "Arabic"}
	        		 , "_id >= ? AND _id <= ?"
	        		 , new String [] {String.valueOf(startId), String.valueOf(endId)}
	        		 , null, null, "_id ASC");
	        if (c.getCount() == 0) {
	            c.close();
	            throw new CrException("Could not find reference " + sStartBook + " " + iStartChapter + ":" + iStartVerse + " - " + iEndChapter + ":" + iEndVerse);
	        }
	        ArrayList<HashMap<Language.Type, Verse>> oResults = new ArrayList<HashMap<Language.Type, Verse>>();
	        
	        c.moveToFirst();
	        do
	        {
	            oResults.add(getRecord(c));
	        }
	        while (c.moveToNext());
	
	        c.close();
	        
	        return oResults;
        } finally {
            // Runs on success and on exceptions, so each retry starts by reopening the file.
            close();
        }
    }
    
    // Throws exception if there is a problem
    public ArrayList<HashMap<Language.Type, Verse>> getBibleVerse(String sStartBook, int iStartChapter, int iStartVerse, int iEndChapter, int iEndVerse) {
    	// Only SQLiteDatabaseCorruptException is retried; CrException and other errors reach the
    	// caller at once.
    	for (int i = 0; i < MAX_ATTEMPTS; ++i)
    	{
    		try
    		{
    			return attemptGetBibleVerse(sStartBook, iStartChapter, iStartVerse, iEndChapter, iEndVerse);
    		}
    		catch (SQLiteDatabaseCorruptException x)
    		{  
    			// With MAX_ATTEMPTS 3, tries 0 and 1 recopy the database and try 2 rethrows the
    			// original exception.
    			if (i + 1 >= MAX_ATTEMPTS) { throw x; }
    			create(true);
    		}
    	}
    	// Every iteration either returns or throws, so the loop never falls through to here.
    	return null;
    }

    private ArrayList<HashMap<Language.Type, Verse>> attemptGetBibleChapter(String sBook, int iChapter)
    {
        try
        {
            open();        
            
            // Rows are ordered by _id so verses come back in reading order.
            Cursor c = m_oDatabase.query("Bible", new String[] {"Verse", "Coptic", "English", "Arabic"}, "Book = ? AND Chapter = ?", new String [] {sBook, String.valueOf(iChapter)}, null, null, "_id ASC");
            if (c.getCount() == 0) { c.close(); throw new CrException("Could not find reference " + sBook + " " + iChapter); }
            
            ArrayList<HashMap<Language.Type, Verse>> oResults = new ArrayList<HashMap<Language.Type, Verse>>();

            c.moveToFirst();
            do
            {
                oResults.add(getRecord(c));
            }
            while (c.moveToNext());

            c.close();
            
            return oResults;
        }
        finally
        {
            close();
        }
    }

    public ArrayList<HashMap<Language.Type, Verse>> getBibleChapter(String sBook, int iChapter)
    {
    	for (int i = 0; i < MAX_ATTEMPTS; ++i)
    	{
    		try
    		{
    			return attemptGetBibleChapter(sBook, iChapter);
    		}
    		catch (SQLiteDatabaseCorruptException x)
    		{  
    			if (i + 1 >= MAX_ATTEMPTS) { throw x; }
    			create(true);
    		}
    	}
    	return null;
    }
    
    private HashMap<Language.Type, Verse> attemptGetPsalm(String sReference)
    {
        try
        {
            open();        

            Cursor c = m_oDatabase.query("Psalms", new String[] {"_id", "Coptic", "English", "Arabic"}, "Reference = ?", new String [] {sReference}, null, null, null);

            // A psalm reference must match exactly one row.
            if (c.getCount() != 1) { c.close(); throw new CrException("Could not find psalm reference " + sReference); }

            c.moveToFirst();
            HashMap<Language.Type, Verse> oResult = getRecord(c);

            c.close();

            return oResult;
        }
        finally
        {
            close();
        }
    }
    
    public HashMap<Language.Type, Verse> getPsalm(String sReference)
    {
    	for (int i = 0; i < MAX_ATTEMPTS; ++i)
    	{
    		try
    		{
    			return attemptGetPsalm(sReference);
    		}
    		catch (SQLiteDatabaseCorruptException x)
    		{  
    			if (i + 1 >= MAX_ATTEMPTS) { throw x; }
    			create(true);
    		}
    	}
    	return null;
    }
}
