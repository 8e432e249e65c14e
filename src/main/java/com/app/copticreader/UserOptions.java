/*
 * Stores and reads this device's interface settings through one Preferences instance. Each key is
 * a fixed name, sometimes joined with a colon to a language, role, document or season. Display
 * settings also get a prefix picked from the current slide show flag, so scroll mode and slide
 * show mode keep separate values. Getters compute a default whenever a key was never written.
 * Setters for values that affect rendered documents compare against the current value first and,
 * only on a real change, invalidate every cached document. Country and export-permission values
 * are encrypted with Crypto, keyed by the device's purchase key, before storage.
 */
package com.app.copticreader;

import android.content.pm.ActivityInfo;

import com.app.copticreader.tags.Language;

import java.util.ArrayList;

// This class manages user settings of the user interface.  These preferences
// are specific to the device upon which the app is running.
//
public class UserOptions
{
	/**
	 * Plaintext values stored encrypted for the export permission; hasExportPermission compares
	 * against TRUE ignoring case.
	 */
	static private final String FALSE = "FALSE";
	static private final String TRUE  = "TRUE";

	static private final String k_sActualGregorianTime       = "ActualGregorianTime";
	static private final String k_sAppVersion                = "AppVersion";
	static private final String k_sApplicationLanguage       = "ApplicationLanguage"; 
	static private final String k_sApplicationLanguageSelected = "ApplicationLanguageSelected"; 
	static private final String k_sCommemoration             = "Commemoration";
	static private final String k_sCookie                    = "Cookie";
	static private final String k_sDebugLogging              = "DebugLogging";
	static private final String k_sDayTransitionHour         = "DayTransitionHour";
	static private final String k_sDayTransitionMinute       = "DayTransitionMinute";
	static private final String k_sDisplayComments           = "DisplayComments";
	static private final String k_sDisplaySilentPrayers      = "DisplaySilentPrayers";
	static private final String k_sExportEmail               = "ExportEmail";
	static private final String k_sExportPermission          = "ExportPermission";
	static private final String k_sInitialized               = "Initialized";
	static private final String k_sIpCountry                 = "IpCountry";
	static private final String k_sLanguage                  = "Language";
	static private final String k_sLive                      = "Live";
	static private final String k_sNonCustomaryPrayers       = "NonCustomaryPrayers";
	static private final String k_sScreenLockOrientation     = "ScreenLockOrientation";
	static private final String k_sScrollTagPosition         = "ScrollTagPosition";
	static private final String k_sSimCountry                = "SimCountry";
	static private final String k_sSlideShowMode             = "SlideShowMode";
	static private final String k_sRole                      = "TextScaling";
	static private final String k_sTextScaling               = "TextScaling";
	static private final String k_sTheme                     = "Theme";
	static private final String k_sVersion                   = "Version";

	/**
	 * The single store behind every getter and setter here; all keys below are built from the k_s
	 * names.
	 */
	private Preferences m_oPrefs = new Preferences();


	private Languages getLanguages()
	{
		return Globals.Instance().getLanguages();
	}


	/**
	 * The prefix is read from the slide show flag on each call, so toggling that flag makes every
	 * mode-scoped getter read a different stored value; e.g. k_sTheme becomes
	 * "SlideShowMode.Theme" or "ScrollMode.Theme".
	 */
	private String getModePreference( String sName )
	{
		// Keep the preferences separate for scroll mode versus slide show mode.
		return (isSlideShowMode() ? "SlideShowMode." : "ScrollMode.") + sName;
	}


	/**
	 * Qualifies a key with a per-item name, e.g. prefix "Cookie" and document "X" give "Cookie:X";
	 * it can be nested inside getModePreference, giving "ScrollMode.Language:" followed by the
	 * language type's string.
	 */
	private String getPrefixedPreference( String sPrefix, String sName )
	{
		return sPrefix + ":" + sName;
	}


	/**
	 * Null or empty input returns an empty string without calling Crypto, so an empty value is
	 * stored as empty; any Crypto failure is rethrown as CrException carrying the same message.
	 */
	private String encryptString( String sInput )
	{
		String sCrypto = "";

		if( sInput == null || sInput.length() == 0 )
			return sCrypto;

		try
		{
			Crypto o = new Crypto( Globals.Instance().getDeviceId().getPurchaseKey() );

			sCrypto = o.encrypt( sInput );
		}
		catch( Exception e )
		{
			throw new CrException( e.getMessage() );
		}

		return sCrypto;
	}


	/**
	 * An empty stored string, which is the default for a never-set key, returns empty without
	 * decrypting; any exception from decrypt propagates unchanged.
	 */
	private String decryptString( String sCrypto )
	{
		if( sCrypto.length() == 0 )
			return "";

		Crypto   o      = new Crypto( Globals.Instance().getDeviceId().getPurchaseKey() );
		String   sPlain = o.decrypt( sCrypto );

		return sPlain;
	}


	/**
	 * Per mode; when never set, comments default to shown in scroll mode and hidden in slide show
	 * mode.
	 */
	public boolean isDisplayComments()
	{
		return m_oPrefs.getBoolean( getModePreference( k_sDisplayComments ), !isSlideShowMode() );
	}


	/**
	 * The early return keeps invalidateAllDocuments from running when the value does not actually
	 * change.
	 */
	public void setDisplayComments( boolean bDisplay )
	{
		if( isDisplayComments() == bDisplay )
			return;

		m_oPrefs.putBoolean( getModePreference( k_sDisplayComments ), bDisplay );

		Globals.Instance().getDocumentDatabase().invalidateAllDocuments();
	}

	
	/**
	 * Stored per mode and per language type.
	 */
	public boolean isLanguageVisible( Language.Type eType )
	{
		// If not previously set, display the language; Arabic only if natively supported.
		boolean bDefault = eType == Language.Type.ARABIC ? Globals.Instance().getVersion().isArabicNativelySupported() : true;

		return m_oPrefs.getBoolean( getModePreference( getPrefixedPreference( k_sLanguage, eType.toString() ) ), bDefault );
	}


	public void setLanguageVisible( Language.Type eType, boolean bDisplay )
	{
		if( isLanguageVisible( eType ) == bDisplay )
			return;

		m_oPrefs.putBoolean( getModePreference( getPrefixedPreference( k_sLanguage, eType.toString() ) ), bDisplay );

		Globals.Instance().getDocumentDatabase().invalidateAllDocuments();
	}


	/**
	 * Order follows getLanguages().getAll(). With bSingleCopticVariant true, only the first
	 * visible of COPTIC and COPTIC_READING in that order is kept, e.g. both visible gives just the
	 * earlier one; with false every visible language is returned.
	 */
	public ArrayList<Language.Type> getVisibleLanguages( boolean bSingleCopticVariant )
	{
		ArrayList<Language.Type> visibleLangs = new ArrayList<Language.Type>();
		boolean bHadCoptic = false;

		for( Language.Type eType : getLanguages().getAll() )
		{
			boolean bIfCoptic = ( eType == Language.Type.COPTIC || eType == Language.Type.COPTIC_READING );

			if( isLanguageVisible( eType ) && ( !bSingleCopticVariant || !bHadCoptic || !bIfCoptic ) )
			{
				bHadCoptic |= bIfCoptic;
				visibleLangs.add( eType );
			}
		}

		return visibleLangs;
	}


	/**
	 * Falls back to Arabic only when the application language is English, English is hidden and
	 * Arabic is visible; otherwise the application language is returned even if hidden.
	 */
	public Language.Type getDominantLanguage()
	{
		Language.Type eType = getApplicationLanguage();

		if( isLanguageVisible( eType ) )
			return eType;
	
		if( eType == Language.Type.ENGLISH && isLanguageVisible( Language.Type.ARABIC ) )
			return Language.Type.ARABIC;

		return eType;
	}


	/**
	 * Stored as the type's string, defaulting to English's string when never set, and converted
	 * back with fromLanguageName.
	 */
	public Language.Type getApplicationLanguage()
	{
		final Language.Type eDefaultLanguage = Language.Type.ENGLISH;

		return Language.Type.fromLanguageName( m_oPrefs.getString( k_sApplicationLanguage, eDefaultLanguage.toString() ) );
	}


	public boolean isApplicationLanguageSelected()
	{
		return m_oPrefs.getBoolean( k_sApplicationLanguageSelected, false );
	}


	public void setApplicationLanguageSelected()
	{
		m_oPrefs.putBoolean( k_sApplicationLanguageSelected, true );
	}


	public void setApplicationLanguage( Language.Type eType )
	{
		m_oPrefs.putString( k_sApplicationLanguage, eType.toString() );
	}


	/**
	 * An empty role counts as visible without consulting storage.
	 */
	public boolean isRoleVisible( String sRole )
	{
		if( sRole.length() == 0 )
			return true;

		// Always display the role if not previously set.
		return m_oPrefs.getBoolean( getModePreference( getPrefixedPreference( k_sRole, sRole ) ), true );
	}


	public void setRoleVisible( String sRole , boolean bDisplay )
	{
		if( isRoleVisible( sRole ) == bDisplay )
			return;

		m_oPrefs.putBoolean( getModePreference( getPrefixedPreference( k_sRole, sRole ) ), bDisplay );

		Globals.Instance().getDocumentDatabase().invalidateAllDocuments();
	}


	/**
	 * Cookie and scroll position are stored per document but not per mode; an empty string means
	 * never stored.
	 */
	public String getDocumentCookie( String sDocument )
	{
		return m_oPrefs.getString( getPrefixedPreference( k_sCookie, sDocument ), "" );
	}


	public void setDocumentCookie( String sDocument , String sCookie )
	{
		m_oPrefs.putString( getPrefixedPreference( k_sCookie, sDocument ), sCookie );
	}


	public String getDocumentScrollTagPosition( String sDocument )
	{
		return m_oPrefs.getString( getPrefixedPreference( k_sScrollTagPosition, sDocument ), "" );
	}


	public void setDocumentScrollTagPosition( String sDocument , String sPosition )
	{
		m_oPrefs.putString( getPrefixedPreference( k_sScrollTagPosition, sDocument ), sPosition );
	}


	/**
	 * Defaults to landscape in slide show mode and portrait in scroll mode; a stored UNSPECIFIED
	 * is mapped to portrait, so callers never receive UNSPECIFIED.
	 */
	public int getScreenLockOrientation()
	{
		int iOrientation = m_oPrefs.getInt( getModePreference( k_sScreenLockOrientation ),
										  ( isSlideShowMode() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) );
		return iOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : iOrientation;
	}


	public void setScreenLockOrientation( int iOrientation )
	{
		m_oPrefs.putInt( getModePreference( k_sScreenLockOrientation ), iOrientation );
	}


	/**
	 * Keyed by season, not by mode. The default comes from the saint's getDefault, using the type
	 * text that getSaintFromSeason writes into sbType; the saint lookup runs even when a value is
	 * stored.
	 */
	public boolean isDisplayCommemoration( String sSeason )
	{
		StringBuilder sbType = new StringBuilder();
		Saints.Saint  saint  = Globals.Instance().getSaints().getSaintFromSeason( sSeason, sbType );

		return m_oPrefs.getBoolean( getPrefixedPreference( k_sCommemoration, sSeason ), saint.getDefault( sbType.toString() ) );
	}


	public void setDisplayCommemoration( String sSeason, boolean bDisplay )
	{
		m_oPrefs.putBoolean( getPrefixedPreference( k_sCommemoration, sSeason ), bDisplay );
	}


	public boolean isDisplaySilentPrayers()
	{
		return m_oPrefs.getBoolean( getModePreference( k_sDisplaySilentPrayers ), !isSlideShowMode() );
	}


	public void setDisplaySilentPrayers( boolean bDisplay )
	{
		if( isDisplaySilentPrayers() == bDisplay )
			return;

		m_oPrefs.putBoolean( getModePreference( k_sDisplaySilentPrayers ), bDisplay );

		Globals.Instance().getDocumentDatabase().invalidateAllDocuments();
	}


	/**
	 * Returns 0.0f when no version was ever stored.
	 */
	public float getAppVersion()
	{
		return m_oPrefs.getFloat( k_sAppVersion, 0.0f );
	}


	public void setAppVersion( float fVersion )
	{
		m_oPrefs.putFloat( k_sAppVersion, fVersion );
	}


	/**
	 * Each scaling step multiplies by 1.2, and step 5 gives 1.0; e.g. 7 gives 1.44, 6 gives 1.2,
	 * and 4 gives about 0.833.
	 */
	public double getTextScalingPct()
	{
		return Math.pow( 1.2, getTextScaling() - 5 );
	}


	/**
	 * Devices whose max dimension is at least 6.0 get step 7 (factor 1.44), others step 6 (factor
	 * 1.2).
	 */
	private int getDefaultTextScaling()
	{
		// Larger screens get larger text by default.
		return Globals.Instance().getTextScaler().getMaxDimension() >= 6.0 ? 7 : 6;
	}


	public int getTextScaling()
	{
		return m_oPrefs.getInt( getModePreference( k_sTextScaling ), getDefaultTextScaling() );
	}


	public void setTextScaling( int iScaling )
	{
		if( iScaling == getTextScaling() )
			return;

		m_oPrefs.putInt( getModePreference( k_sTextScaling ), iScaling );

		Globals.Instance().getDocumentDatabase().invalidateAllDocuments();
	}


	/**
	 * Slide show mode always returns LOW_LIGHT and ignores storage; in scroll mode the default is
	 * BOOK. Because setTheme returns early in slide show mode, only the scroll-mode key is ever
	 * written.
	 */
	public String getTheme()
	{
		if( isSlideShowMode() )
			return ThemeManager.LOW_LIGHT;

		return m_oPrefs.getString( getModePreference( k_sTheme ), ThemeManager.BOOK );
	}


	public void setTheme( String sTheme )
	{
		// The theme is fixed in slide show mode.
		if( isSlideShowMode() )
			return;

		if( getTheme().equals( sTheme ) )
			return;

		m_oPrefs.putString( getModePreference( k_sTheme ), sTheme );

		Globals.Instance().getDocumentDatabase().invalidateAllDocuments();
	}


	/**
	 * This flag is not mode-prefixed, since getModePreference itself reads it to choose every
	 * other prefix.
	 */
	public boolean isSlideShowMode()
	{
		return m_oPrefs.getBoolean( k_sSlideShowMode, false );
	}


	/**
	 * Changing the mode switches which stored value every mode-scoped getter reads, so all
	 * documents are invalidated.
	 */
	public void setSlideShowMode( boolean bSlideShowMode )
	{
		if( bSlideShowMode == isSlideShowMode() )
			return;

		m_oPrefs.putBoolean( k_sSlideShowMode, bSlideShowMode );

		Globals.Instance().getDocumentDatabase().invalidateAllDocuments();
	}


	public boolean isInitialized()
	{
		return m_oPrefs.getBoolean( k_sInitialized, false );
	}


	public void setInitialized()
	{
		m_oPrefs.putBoolean( k_sInitialized, true );
	}


	/**
	 * Has a side effect: whenever the stored name differs from the running version, it stores the
	 * new name. Only the first call after an update returns true. Example: stored "A", running "B"
	 * stores "B" and returns true, and the next call returns false. On first install the stored
	 * name is empty, so the name is stored but false is returned.
	 */
	public boolean isNewVersion()
	{
		String sCurrentVersion = m_oPrefs.getString( k_sVersion, "" );
		String sVersion        = Globals.Instance().getVersion().getName();
		boolean bIsNewVersion  = sVersion.equals( sCurrentVersion ) == false;

		if( bIsNewVersion )
		{
			m_oPrefs.putString( k_sVersion, sVersion );
	
			if( sCurrentVersion.length() == 0 )
				bIsNewVersion = false;
		}
		
		return bIsNewVersion;
	}


	/**
	 * Defaults to true when never set.
	 */
	public boolean isLive()
	{
		return m_oPrefs.getBoolean( k_sLive, true );
	}


	public void setLive( boolean bLive )
	{
		m_oPrefs.putBoolean( k_sLive, bLive );
	}


	/**
	 * Per mode; an unset value yields a CrDateTime of 0 milliseconds.
	 */
	public CrDateTime getActualGregorianTime()
	{
		return new CrDateTime( m_oPrefs.getLong( getModePreference( k_sActualGregorianTime ), 0 ) );
	}


	public void setActualGregorianTime( CrDateTime oTime )
	{
		m_oPrefs.putLong( getModePreference( k_sActualGregorianTime ), oTime.getMillis() );
	}


	public String getUniqueDeviceId( String sEncryptionKey )
	{
		return m_oPrefs.getUniqueDeviceId( sEncryptionKey );
	}


	/**
	 * Not per mode; the default transition time is hour 18, minute 0. No range check is applied to
	 * either setter.
	 */
	public int getDayTransitionHour()
	{	
		return m_oPrefs.getInt( k_sDayTransitionHour, 18 );
	}


	public void setDayTransitionHour( int iHour )
	{
		if( iHour == getDayTransitionHour() )
			return;

		m_oPrefs.putInt( k_sDayTransitionHour, iHour );

		Globals.Instance().getDocumentDatabase().invalidateAllDocuments();
	}


	public int getDayTransitionMinute()
	{	
		return m_oPrefs.getInt( k_sDayTransitionMinute, 0 );
	}


	public void setDayTransitionMinute( int iMinute )
	{
		if( iMinute == getDayTransitionMinute() )
			return;

		m_oPrefs.putInt( k_sDayTransitionMinute, iMinute );

		Globals.Instance().getDocumentDatabase().invalidateAllDocuments();
	}


	public boolean isDebugLoggingEnabled()
	{
		return m_oPrefs.getBoolean( k_sDebugLogging, false );
	}


	public void setDebugLoggingEnabled( boolean bEnabled )
	{
		m_oPrefs.putBoolean( k_sDebugLogging, bEnabled );
	}


	/**
	 * Stored encrypted; a never-set value decrypts to an empty string.
	 */
	public String getSimCountry()
	{
		return decryptString( m_oPrefs.getString( k_sSimCountry, "" ) );
	}


	public void setSimCountry( String sSimCountry )
	{
		m_oPrefs.putString( k_sSimCountry, encryptString( sSimCountry ) );
	}


	public String getIpCountry()
	{
		return decryptString( m_oPrefs.getString( k_sIpCountry, "" ) );
	}


	public void setIpCountry( String sIpCountry )
	{
		m_oPrefs.putString( k_sIpCountry, encryptString( sIpCountry ) );
	}


	public boolean isDisplayNonCustomaryPrayers()
	{
		return m_oPrefs.getBoolean( k_sNonCustomaryPrayers, false );
	}


	/**
	 * Unlike the other display setters, a change here triggers a season evaluator update instead
	 * of document invalidation.
	 */
	public void setDisplayNonCustomaryPrayers( boolean bDisplay )
	{
		if( isDisplayNonCustomaryPrayers() == bDisplay )
			return;

		m_oPrefs.putBoolean( k_sNonCustomaryPrayers, bDisplay );

		Globals.Instance().getSeasonEvaluator().update( true );
	}


	/**
	 * True only when the decrypted value equals TRUE ignoring case; a never-set key decrypts to
	 * empty and gives false.
	 */
	public boolean hasExportPermission()
	{
		return decryptString( m_oPrefs.getString( k_sExportPermission, "" ) ).equalsIgnoreCase( TRUE );
	}


	public void setExportPermission( boolean bEmail )
	{
		m_oPrefs.putString( k_sExportPermission, encryptString( bEmail ? TRUE : FALSE ) );
	}
}
