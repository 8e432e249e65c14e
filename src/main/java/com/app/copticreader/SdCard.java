/*
 * Writes files and a debug log under a CopticReader folder inside the app's external files
 * directory. log sends each message to logcat and appends a timestamped line to one file, whose
 * name is fixed on the first logged call.
 */
package com.app.copticreader;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SdCard
{
    private static String s_sFilename;
	
	private static File getFile(String i_sSubFolder)
	{
        Context context = CopticReader.Instance().getApplicationContext();
        // mkdir creates only this last folder level.
        String sFilePath = context.getExternalFilesDir(null) + "/CopticReader";
        File oDir = new File(sFilePath);
        if (!oDir.exists()) {
            oDir.mkdir();
        }
        // The argument is used as a file name directly inside the CopticReader folder.
        return new File (sFilePath, i_sSubFolder);
	}
	
	public static File writeToDisk(String i_sFilePath, String i_sContents)
	{
		try
		{
			File oNewFile = getFile(i_sFilePath);
		    // A FileWriter without the append flag overwrites any existing file.
		    BufferedWriter oWriter = new BufferedWriter(new FileWriter(oNewFile));
		    try
		    {
		    	oWriter.write(i_sContents);
		    }
		    finally
		    {
		    	oWriter.close();
		    }
		    
		    return oNewFile;
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		// Returns null on IOException, so callers must check for it.
		return null;
	}
    
    public static void log(String i_sLog)
    {
        // When debug logging is off nothing is written, not even to logcat.
        if(!Globals.Instance().getUserOptions().isDebugLoggingEnabled()) { return; }
        
        Date currentTime = new Date();        
        DateFormat currentTimeFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS");
        
        if(s_sFilename == null)
        {
            // The name is set once in a static field, so later calls keep appending to the same
            // file.
            s_sFilename = "log." + currentTimeFormat.format(currentTime) + ".txt";
        }
        
        Log.d("CUSTOMER LOG", i_sLog);
        
        try 
        {
            // Append mode adds one line per call. Write failures are dropped below.
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(SdCard.getFile(s_sFilename), true)));
            out.println(currentTimeFormat.format(currentTime) + ": " + i_sLog);
            out.close();
        }
        catch(IOException e) 
        {
           // Failures to write the log file are ignored.
        }
    }
}
