/*
 * Application object that Android creates before any activity. It sets up the global state, keeps
 * a static reference to itself and offers shared helpers for fonts, locale, window flags,
 * encrypted images and opening documents. Start-up happens in two stages. onCreate runs
 * Globals.create and initCore, while the XML load in initialize runs later, once, under a lock on
 * the class.
 */
package com.app.copticreader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.app.copticreader.tags.Language;

import java.io.InputStream;
import java.util.Locale;

public class CopticReader extends Application
{
	 
	/**
	 * Read and written only while holding the lock on CopticReader.class.
	 */
	private boolean m_bInitialized;
	private Typeface m_oEnglishMenuTypeface;
	private Typeface m_oArabicMenuTypeface;

	private static CopticReader s_oInstance;

	@Override
	public void onCreate()
	{
		// Installed before super.onCreate so that failures during the rest of start-up also reach
		// it.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
		super.onCreate();
		
		// Instance() returns null until this line has run.
		s_oInstance = this;
		m_bInitialized = false;
    		
	    // Globals.create must come before any Globals.Instance() call, including the ones in the
	    // methods below.
	    Globals.create();
	    Globals.Instance().initCore();
	    
	    m_oEnglishMenuTypeface = Typeface.createFromAsset(getAssets(), Languages.ENGLISH_FONT_PATH);
	    m_oArabicMenuTypeface = Typeface.createFromAsset(getAssets(), Languages.ARIAL_FONT_PATH);
	    
		SdCard.log("CopticReader.onCreate() - DONE");
	}
		
	public boolean isInitialized()
	{
		synchronized(CopticReader.class)
		{
			return m_bInitialized;
		}
	}
	
	public void initialize()
	{
    	// The lock covers the whole body, so concurrent callers wait and then see m_bInitialized
    	// as true, and initXml runs at most once. If initXml throws, the flag stays false and a
    	// later call tries again.
    	synchronized(CopticReader.class)
    	{
    		SdCard.log("CopticReader.initialize() - m_bInitialized = " + m_bInitialized);
    		if(m_bInitialized)
    			return;
    		
    		SdCard.log("CopticReader.initialize() - START");
    		Globals.Instance().initXml();
    		m_bInitialized = true;
    		SdCard.log("CopticReader.initialize() - DONE");
    	}
	}
	
	public Typeface getMenuTypeface(boolean bForceEnglish)
	{
		if(bForceEnglish)
			return m_oEnglishMenuTypeface;
		
		return getMenuTypeface();
	}
	
	public Typeface getMenuTypeface()
	{
		// An English application language gets the English font, and every other language gets the
		// Arial one.
		return Globals.Instance().getUserOptions().getApplicationLanguage() == Language.Type.ENGLISH ? m_oEnglishMenuTypeface : m_oArabicMenuTypeface;
	}
	
	public Locale getLocale()
	{
		// Any non-English application language maps to an Arabic locale.
		return Globals.Instance().getUserOptions().getApplicationLanguage() == Language.Type.ENGLISH ? Locale.ENGLISH : new Locale("ar");
	}
	
	public void resizeForNavigationBar(Activity oActivity)
	{
		// The navigation bar is made translucent only on API 29 (Android 10) and later; older
		// versions are left unchanged.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
			return;

		Window oWindow = oActivity.getWindow();
		oWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	}

	public void setEncryptedBitmap(ImageView oImageView, String sFileName)
	{
		// Decodes an image from the encrypted images folder into the view. Any failure, such as a
		// missing file or a read error, is rethrown as CrException.
		EncryptedAsset oAsset = new EncryptedAsset(Globals.Instance().getEncryptedImagesPath() + "/" + sFileName);
		
		InputStream oInputStream;
		try
		{
			oInputStream = oAsset.open();
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			Bitmap oBitmap = BitmapFactory.decodeStream(oInputStream, null, opt);
			oInputStream.close();
			oImageView.setImageBitmap(oBitmap);
		}
		catch(Exception e)
		{
			throw new CrException(e);
		}
	}

	public void open(Activity oActivity, String sFilePath, boolean bShowRelatedLinks)
	{
		EncryptedAsset oAsset = new EncryptedAsset(sFilePath);
		String sFullFilePath = oAsset.getFullPath();

		// The document is identified by its full path. onOpenDocument's result tells
		// DocumentActivity, through the CachedDocument extra, whether the document was already
		// cached.
		boolean bCachedDocument = Globals.Instance().onOpenDocument(sFullFilePath);

		Intent oIntent = new Intent(oActivity, DocumentActivity.class);
		oIntent.putExtra("Path", sFullFilePath);
		oIntent.putExtra("CachedDocument", bCachedDocument);
		oIntent.putExtra("ShowRelatedLinks", bShowRelatedLinks);
		oActivity.startActivity(oIntent);
	}
	
	public void showAboutTheSeason(Activity oActivity)
	{
		open(oActivity, Globals.ABOUT_THE_SEASON, false);
	}

   public static CopticReader Instance()
   {
      return s_oInstance;
   }
}
