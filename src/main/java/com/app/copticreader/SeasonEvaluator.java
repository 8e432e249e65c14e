/*
 * Decides which liturgical seasons, feasts and weekdays apply at a chosen moment, and formats that
 * moment as Coptic and Gregorian date text. setTime stores the Gregorian time, rebuilds the
 * Occasions table of feast dates when flagged, moves past the transition times into the next
 * Coptic day and creates a SaintEvaluator. The date checks then compare m_oCopticDate against the
 * Occasions dates. isCurrentSeason is the general entry point: it applies the document forcing and
 * ignore rules, then caches evaluated answers in m_oSeasonMap, which setTime clears on each
 * recompute. The public setters and setTime share one class-wide lock.
 */
package com.app.copticreader;

import com.app.copticreader.tags.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/*
	Helper class for evaluating the active seasons.
*/

public class SeasonEvaluator
	{
	/**
	 * Season name that turns on live mode in setOcassion and makes getDateOfOcassion report the
	 * current time.
	 */
	public static final String LIVE = "Live";
	/**
	 * Season name for which getDateOfOcassion reports the stored chosen time with its time of day.
	 */
	public static final String SELECT_DATE = "Select Date/Time";
	private static final String JOYFUL_29TH_OF_THE_MONTH = "Joyful29thOfTheMonth";
	private static final String ANNUNCIATION = "Annunciation";
	/**
	 * Checked in isCurrentSeason: when current seasons are ignored, a fixed date document still
	 * evaluates this name.
	 */
	private static final String OTHER = "Other";
	/**
	 * Forcing this name makes isCurrentSeason true for every season except
	 * DisplayNonCustomaryPrayers; it is also the suffix of the saint-wide forced id in
	 * checkCurrentSeason.
	 */
	private static final String ALL = "All";

	/**
	 * Field initializers such as m_oReflector and m_oSeasonMap run before this body, so they exist
	 * when setTime runs. Because m_oActualGregorianTime is still null, setTime treats this call as
	 * initializing and recomputes even though bForce is false.
	 */
	public SeasonEvaluator ()
		{
		setTime( isLive () ? new CrDateTime () : Globals.Instance().getUserOptions().getActualGregorianTime(), false /* bForce */ );
		}
		
	public CrDateTime getGregorianTime ()
		{
		// In live mode a new current time is returned on each call, so it can differ from
		// m_oActualGregorianTime until update() runs.
		return isLive () ? new CrDateTime () : m_oActualGregorianTime;
		}

	// Returns the Gregorian year used to look up the Resurrection Sunday.
	private int getResurrectionSundayGregorianYear ()
		{
		// Convert to the current Coptic year
		int iCopticYear = m_oActualGregorianTime.asCopticDate ().getYear ();

		// The Gregorian date of the first day of that Coptic year
		CrDateTime oGregorianNewYear = CrDateTime.createCopticDate ( iCopticYear, 1, 1 ).asGregorianDate ();

		// The Gregorian year + 1
		return oGregorianNewYear.getYear ()+1;
		}

	// The main function that gets called when the actual Gregorian Time is set. All of the "IsXXX"
	// functions rely on this method initializing the internal Coptic Date.
	private void setTime (CrDateTime oGregorianTime, boolean bForce )
		{		
		// Synchronized so that no evaluation runs against half-updated dates.
		synchronized (SeasonEvaluator.class)
			{
			SdCard.log ( "SeasonEvaluator.setTime() - oGregorianTime = " + oGregorianTime.toGregorianString ( true /* with Time */ ) );

			// Keep the previous time to compare against the new one.
			CrDateTime oOriginalGregorianTime = m_oActualGregorianTime;
			
			// A null previous time marks the first call, from the constructor; that path skips the
			// comparisons below, which read the previous time and m_oOccasions.
			boolean bInitializing = m_oActualGregorianTime == null;

			// Store for other member functions that are called during this function (i.e. isAfterDayTransitionTime())
			m_oActualGregorianTime = oGregorianTime;

			// The new time is written to the user options before any early return, so the stored
			// time follows every call, even one that recomputes nothing; a non-live constructor
			// later starts from it.
			Globals.Instance().getUserOptions().setActualGregorianTime ( m_oActualGregorianTime );

			// Recompute if:
			//    a) We're initializing
			//    b) We're forced to
			//    c) The date changed
			//    d) The time crossed the day transition time, or the major night feast vespers
			//       transition time on the day before a major night feast
			if ( !bInitializing && !bForce )
				{
				// Only a same-day change can be skipped; a different calendar day always falls
				// through to the recompute. Example: with an 18:00 transition, going from 17:00 to
				// 19:00 on one day flips bAfterNewDay and recomputes, while 19:00 to 21:00 returns
				// here.
				if ( oOriginalGregorianTime.withTimeAtStartOfDay ().isEqual ( oGregorianTime.withTimeAtStartOfDay () ) )
					{
					// The 13:00 vespers boundary counts only on the day before a major night
					// feast; isDayBeforeMajorNightFeast() reads the new m_oActualGregorianTime and
					// the existing m_oOccasions.
					boolean bAfterOriginalDay = isDayBeforeMajorNightFeast() && ( isAfterMajorNightFeastVespersTransitionTime ( oOriginalGregorianTime ) != isAfterMajorNightFeastVespersTransitionTime ( oGregorianTime ) );
					boolean bAfterNewDay      = isAfterDayTransitionTime ( oOriginalGregorianTime ) != isAfterDayTransitionTime ( oGregorianTime );

					SdCard.log ( "SeasonEvaluator.setTime() - oGregorianTime = " + oGregorianTime.getMillis () + " - oOriginalGregorianTime = " + oOriginalGregorianTime.getMillis () );

					// If no new value has come into play...
					if ( !bAfterOriginalDay && !bAfterNewDay )
						return;
					}
				} // if ( !bInitializing... 

			SdCard.log ( "SeasonEvaluator.setTime() - updating time" );

			// Replaces the per-season cache and invalidates the documents, so later
			// isCurrentSeason calls are evaluated against the new dates.
			setSeasonsChanged ();

			// The flag starts true and is set by setGregorianDate and by live update();
			// setOcassion and non-live update() do not set it, so they keep the current Occasions.
			// After an early return it stays set for the next call.
			if ( m_bRecomputeOccasionsOnNextSetTime )
				{
				m_bRecomputeOccasionsOnNextSetTime = false;

				// Dropping the map makes buildSelectableOccasions rebuild it lazily from the new
				// Occasions.
				m_oSelectableOccasions = null;

				// Occasions must exist before the night-feast test below, which reads its
				// Nativity, Theophany and Resurrection dates.
				m_oOccasions = new Occasions ( CrDateTime.getResurrectionSunday ( getResurrectionSundayGregorianYear () ) );
				}
			
			// On the day before a major night feast after the day transition time, we move to the next day.
			if ( isDayBeforeMajorNightFeast () && isAfterDayTransitionTime () )
				{
				// Moves to midnight of the next day, so the stored time, the Coptic date and the
				// Gregorian text all refer to the feast day. Example: 20:00 on the eve with an
				// 18:00 transition becomes 00:00 of the feast day.
				m_oActualGregorianTime = m_oActualGregorianTime.withTimeAtStartOfDay ().addDays ( 1 );

				// Stored too, so a later non-live update() compares against the shifted time.
				Globals.Instance().getUserOptions().setActualGregorianTime ( m_oActualGregorianTime );
				}

			// Computed after the shift and after Occasions, since gregorianToCopticDate also
			// checks the night-feast dates.
			m_oCopticDate      = gregorianToCopticDate ( m_oActualGregorianTime );
			// A new SaintEvaluator is built on each recompute, tied to this Coptic date and these
			// Occasions.
			m_oSaintEvaluator  = new SaintEvaluator( m_oCopticDate, m_oOccasions );
			} // synchronized (SeasonEvaluator.class)
		} // private void setTime (CrDateTime oGregorianTime, boolean bForce )

	public boolean isLive ()
		{
		return Globals.Instance().getUserOptions().isLive ();
		}

	/**
	 * Private: callers change the mode only through setGregorianDate or setOcassion.
	 */
	private void setLive ( boolean bLive )
		{
		Globals.Instance().getUserOptions().setLive ( bLive );
		}

	// Past the transition time, the next day's prayers apply.
	public CrDateTime gregorianToCopticDate ( CrDateTime oGregorianTime )
		{
		// On the day before a major night feast, the next day already starts at the vespers transition time.
		if ( ( isDayBeforeMajorNightFeast ( oGregorianTime ) &&  isAfterMajorNightFeastVespersTransitionTime ( oGregorianTime ) ) ||
			  isAfterDayTransitionTime ( oGregorianTime ) )
			oGregorianTime = oGregorianTime.addDays ( 1 );

		// The shift adds a whole day to the Gregorian time before conversion. Example: 14:00 on
		// the eve of the Resurrection is past the fixed 13:00 boundary and yields the feast's
		// Coptic date even if the user's transition is later; any other day waits for the user's
		// transition time. The result is cut to start of day, so it carries no time of day.
		return oGregorianTime.asCopticDate().withTimeAtStartOfDay ();
		}

	private String getCopticMonthOfDate ( CrDateTime oDate )
		{
		// Maps the month number through Seasons to a name id, then through the string table into
		// the display language.
		return Globals.Instance().getStringTable ().getString ( getSeasons().getCopticMonthName ( oDate.getMonthOfYear () ) );
		}

	public String copticDateToString ( CrDateTime oDate, boolean bIncludeYear, boolean bMarkPreviousDaysAfterTransitionTimeEvaluation )
		{
		String sDay   = StringFormatter.getLocaleNumericString ( oDate.getDayOfMonth () );
		String sYear  = StringFormatter.getLocaleNumericString ( oDate.getYear () );

		// English puts the month first, as Month 12, Year; any other language puts the day first
		// and uses the Arabic comma U+060C before the year.
		String sDate = Globals.Instance().getUserOptions().getApplicationLanguage() == Language.Type.ENGLISH ?
						  getCopticMonthOfDate ( oDate ) + " " + sDay + ( bIncludeYear ? ", " + sYear : "" ) :
						  sDay + " " + getCopticMonthOfDate ( oDate ) + ( bIncludeYear ? "\u060c " + sYear : "" );

		// The brackets depend on the evaluator's stored time, not on oDate: past the day
		// transition the shown Coptic day is already the next one, and the brackets mark that.
		if ( bMarkPreviousDaysAfterTransitionTimeEvaluation && isAfterDayTransitionTime () )
			sDate = "(" + sDate + ")";

		return sDate;
		}

	private String createSundayString ( int iSunday )
		{
		String sSunday = "";

		// Maps 1 to 7 to a string table key such as 1st Sunday; any other value leaves the prefix
		// empty, so the key looked up is just " Sunday".
		switch ( iSunday )
			{
			case 1  : sSunday = "1st"; break;
			case 2  : sSunday = "2nd"; break;
			case 3  : sSunday = "3rd"; break;
			case 4  : sSunday = "4th"; break;
			case 5  : sSunday = "5th"; break;
			case 6  : sSunday = "6th"; break;
			case 7  : sSunday = "7th"; break;
			default : break;
			}

		return Globals.Instance().getStringTable().getString ( sSunday.concat ( " Sunday" ) );
		}

	// This function is used for all the Sundays of a month (i.e. the first Sunday, the second Sunday, etc...).
	// It should only be called if the current date is a Sunday; however, for safety, we handle days that
	// aren't Sundays.
	private String getSundayOrdinal ()
		{
		if ( !isCopticSunday () )
			return ""; // Should never happen

		// Held as a double so the division keeps its fraction for Math.ceil: day 15 gives 15/7 =
		// 2.14, ceiling 3, the 3rd Sunday; day 29 gives 4.14, ceiling 5.
		double dblDayOfMonth = m_oCopticDate.getDayOfMonth ();

		return createSundayString ( (int)Math.ceil ( dblDayOfMonth/7 ) );
		}

	private String getCopticSunday ()
		{
		if ( !isCopticSunday () )
			return ""; // Should never happen

		StringTable oStringTable = Globals.Instance().getStringTable ();
		
		// Order matters: the Coptic New Year wins over the named Thoout Sundays, and the named
		// Thoout and Meshir Sundays win over the generic ordinal built below.
		if ( isCopticNewYear () )
			return getCopticDateAsString ();
		else if ( isFirstSundayOfThoout () )
			return oStringTable.getString(Globals.Instance().getSeasons().getById ( "FirstSundayOfThoout" ).getName());
		else if ( isSecondSundayOfThoout () )
			return oStringTable.getString(Globals.Instance().getSeasons().getById ( "SecondSundayOfThoout" ).getName());
		else if ( isThirdSundayOfThoout () )
			return oStringTable.getString(Globals.Instance().getSeasons().getById ( "ThirdSundayOfThoout" ).getName());
		else if ( isFourthSundayOfThoout () )
			return oStringTable.getString(Globals.Instance().getSeasons().getById ( "FourthSundayOfThoout" ).getName());
		else if ( isFirstSundayOfMeshir () )
			return oStringTable.getString(Globals.Instance().getSeasons().getById ( "FirstSundayOfMeshir" ).getName());
		else if ( isSecondSundayOfMeshir () )
			return oStringTable.getString(Globals.Instance().getSeasons().getById ( "SecondSundayOfMeshir" ).getName());
		else if ( isThirdSundayOfMeshir () )
			return oStringTable.getString(Globals.Instance().getSeasons().getById ( "ThirdSundayOfMeshir" ).getName());
		else if ( isFourthSundayOfMeshir () )
			return oStringTable.getString(Globals.Instance().getSeasons().getById ( "FourthSundayOfMeshir" ).getName());

		// When Nesi has no Sunday, the 5th Sunday of Mesore counts as the first Sunday of Nesi
		boolean bIsFirstSundayOfNesi = isFirstSundayOfNesi ();
		// On the substituted Sunday the ordinal is fixed at 1 and the month name is taken from
		// m_oOccasions.NESI_3 instead of from the current date in Mesore.
		String sSundayOrdinal        = bIsFirstSundayOfNesi ? createSundayString ( 1 ) : getSundayOrdinal ();
		String sMonth                = bIsFirstSundayOfNesi ? getCopticMonthOfDate ( m_oOccasions.NESI_3 ) : getCopticMonthOfDate ( m_oCopticDate );

		// English joins ordinal and month with "of"; other languages use the fixed phrase in the
		// literal.
		return sSundayOrdinal + " " + ( Globals.Instance().getUserOptions ().getApplicationLanguage () == Language.Type.ENGLISH ? "of" : "من شهر" ) + " " + sMonth;
		}

	private String getCopticDateAsString ()
		{
		return copticDateToString ( m_oCopticDate, true /* bIncludeYear */, true /* bMarkPreviousDaysAfterTransitionTimeEvaluation */ );
		}

	private String copticDateToStringWithSundays ()
		{
		// On Sundays the Sunday name replaces the numeric Coptic date.
		return isCopticSunday () ? getCopticSunday () : getCopticDateAsString();
		}

	private Seasons.Season getDisplayableOccasion ()
		{
		// Returns the first displayable season whose check passes, in the order getDisplayable()
		// yields them, so that order decides which occasion wins when several apply; null when
		// none applies.
		for (Seasons.Season oDisplayableSeason : getSeasons().getDisplayable())
			if (isSeason(oDisplayableSeason.getId()))
				return oDisplayableSeason;
			
		return null;
		}

	// Returns the Coptic month name and day, separated by a dot
	public String getCopticDateAsSeason ()
		{
		// Joins the month name from Seasons and the day in locale digits with a dot.
		return getSeasons().getCopticMonthName ( m_oCopticDate.getMonthOfYear () ) + "." + StringFormatter.getLocaleNumericString ( m_oCopticDate.getDayOfMonth () );
		}

	public void getDateAsString (
		StringBuilder sOut_Occasion,       // i.e. Hosanna Sunday
		StringBuilder sOut_CopticDate,     // i.e. Thoout 12
		StringBuilder sOut_GregorianDate ) // i.e. Tuesday September 8, 2020
		{
		Seasons.Season oDisplayableOccasion = getDisplayableOccasion ();

		// Set the eventual season title
		StringTable oStringTable = Globals.Instance().getStringTable();
		if (oDisplayableOccasion != null)
			{
			sOut_Occasion.append ( oStringTable.getString ( oDisplayableOccasion.getName () ) );

			// An occasion whose isVariable() is true shows the plain Coptic date; otherwise a
			// Sunday shows its Sunday name.
			sOut_CopticDate.append ( oDisplayableOccasion.isVariable() ? getCopticDateAsString () : copticDateToStringWithSundays () );
			} // if ( oDisplayableOccasion != null )
		else
			{
			// Without an occasion, a Sunday is titled with its Sunday name and any other day with
			// what getStringId returns for IDS_STANDARD.
			sOut_Occasion.append ( isCopticSunday () ? getCopticSunday() : oStringTable.getStringId("IDS_STANDARD") );
			sOut_CopticDate.append ( getCopticDateAsString () );
			} // else if ( oDisplayableOccasion != null )

		// Uses the stored time, which on the eve of a major night feast may already be midnight of
		// the feast day.
		sOut_GregorianDate.append ( m_oActualGregorianTime.toGregorianWithDayOfWeekString () );
		}

	private Seasons getSeasons()
		{
		return Globals.Instance().getSeasons();
		}

	// Builds the map of selectable occasions and their dates
	private void buildSelectableOccasions ()
		{
		// Reset to null whenever the occasions are recomputed
		if ( m_oSelectableOccasions != null )
			return;

		m_oSelectableOccasions = new HashMap<> ();

		for (String sSeason : getSeasons().getAll().keySet())
			{
			// Names containing the date separator are dates or ranges, not occasions, and are
			// skipped.
			if ( isCopticDate ( sSeason ) )
				continue;

			Seasons.Season oSeason = getSeasons().getById(sSeason);

			// Each selectable season is keyed by its id and dated through getSeason, using the
			// current Occasions.
			if ( oSeason.isSelectable () )
				m_oSelectableOccasions.put ( oSeason.getId(), getSeason ( sSeason ) );
			} // for ( String sSeason : getSeasons().getAll().keySet() )
		} // private void buildSelectableOccasions ()

	public void setGregorianDate ( CrDateTime oDate )
		{
		synchronized (SeasonEvaluator.class)
			{
			// Makes the coming setTime rebuild Occasions for the chosen date's year.
			m_bRecomputeOccasionsOnNextSetTime = true;

			// Otherwise the "isLive()" will monitor the Date and continue refreshing with the current
			// date whereas we wish to fix it to the date passed
			setLive ( false );

			// Not forced: a same-day change that crosses no transition time returns early and
			// keeps the cached results, while the recompute flag stays set.
			setTime ( oDate, false /* bForce */ );
			} // synchronized (SeasonEvaluator.class)
		}

	public void update (boolean bForce)
		{
		synchronized (SeasonEvaluator.class)
			{
			// When live, follow the current time; otherwise keep the user's chosen time.
			if ( isLive () )
				{
				SdCard.log ( "SeasonEvaluator.update() - LIVE" );

				// We're going to be using the current date so we need to recompute the Occasions date
				m_bRecomputeOccasionsOnNextSetTime = true;

				// A new current time is passed; bForce from the caller decides whether a same-day
				// change without a transition crossing still recomputes.
				setTime ( new CrDateTime (), bForce );
				}
			else
				// Re-evaluate in case the transition time has been crossed
				setTime ( m_oActualGregorianTime, bForce );
			} //synchronized (SeasonEvaluator.class)
		}

	public void setOcassion ( String sSeason )
		{		
		synchronized (SeasonEvaluator.class)
			{
			// Call setLive() before checking: m_oSelectableOccasions
			setLive ( sSeason.equals (LIVE) );

			// Forced so the seasons are evaluated again even when the date part is unchanged.
			if ( isLive () )
				update ( true /* bForce */ );
			else
				{
				// Requires getSelectableOccasions to have built the map with sSeason among its
				// keys; Occasions are not rebuilt here, so the chosen date comes from the current
				// Occasions.
				setTime ( m_oSelectableOccasions.get ( sSeason ).asGregorianDate (), true /* bForce */ );
				}
			} // synchronized (SeasonEvaluator.class)
		}

	public String getDateOfOcassion ( String sSeason )
		{
		String sDate = "";
		CrDateTime oGregorianDate, oCopticDate;
		boolean bIncludeTime;

		if ( sSeason.equals( LIVE ) )
			{
			oGregorianDate = new CrDateTime();
			oCopticDate	   = gregorianToCopticDate ( oGregorianDate );
			bIncludeTime   = true;
			}
		else if ( sSeason.equals( SELECT_DATE ) )
			{
			oGregorianDate = m_oActualGregorianTime;
			oCopticDate    = gregorianToCopticDate ( m_oActualGregorianTime );
			bIncludeTime   = true;
			}
		else if ( m_oSelectableOccasions.containsKey ( sSeason ) )
		   {
			// Occasion lookups need buildSelectableOccasions to have run; any other unknown name
			// returns the empty string.
			oCopticDate    = m_oSelectableOccasions.get ( sSeason );
			oGregorianDate = oCopticDate.asGregorianDate();
			bIncludeTime   = false;
			}
	   else
	   	return sDate;

		// Live and chosen times show the time of day and a line break before the Coptic date;
		// occasions show the date only, joined with a dash.
		sDate += oGregorianDate.toGregorianString ( bIncludeTime );
		sDate += ( bIncludeTime ? "\n" : " - " );
		// No brackets, since oCopticDate is already the day that applies to the listed time.
		sDate += copticDateToString ( oCopticDate, true /* bIncludeYear */, false /* bMarkPreviousDaysAfterTransitionTimeEvaluation */ );

		return sDate;
		} // public String getDateOfOcassion ( String sSeason )

	public ArrayList<String> getSelectableOccasions ()
		{
		// Builds the map only if setTime has cleared it or it was never built.
		buildSelectableOccasions ();

		ArrayList<SortableOcassion> oSeasonArray = new ArrayList<> ();

		for ( String sSeason : m_oSelectableOccasions.keySet () )
			oSeasonArray.add ( new SortableOcassion( sSeason, m_oSelectableOccasions.get ( sSeason ) ) );

		// Sorts by date ascending; HashMap iteration has no fixed order, so occasions on the same
		// date come out in no set order.
		Collections.sort ( oSeasonArray );

		ArrayList<String> oReturnArray = new ArrayList<> ();

		for ( SortableOcassion oSeason : oSeasonArray )
			oReturnArray.add ( oSeason.getSeason () );

		return oReturnArray;
		}

	// Returns true if the time is past the user's day transition time.
	private boolean isAfterDayTransitionTime ()
		{
		return isAfterDayTransitionTime ( m_oActualGregorianTime );
		}

	private boolean isAfterDayTransitionTime ( CrDateTime oGregorianTime )
		{
		CrDateTime oTransitionTime = getDayTransitionTime ( oGregorianTime );

		// isAfter is strict, so a time exactly at the transition minute still counts as before it.
		return oGregorianTime.isAfter ( oTransitionTime );
		}

	private CrDateTime getDayTransitionTime ( CrDateTime oGregorianTime )
		{
		int iTransitionHour    =  Globals.Instance().getUserOptions().getDayTransitionHour ();
		int iTransitionMinutes =  Globals.Instance().getUserOptions().getDayTransitionMinute ();

		// Keeps the date of oGregorianTime and puts in the configured hour and minute.
		return oGregorianTime.withTime ( iTransitionHour, iTransitionMinutes );
		}

	// Returns true if the time is past 1PM.
	private boolean isAfterMajorNightFeastVespersTransitionTime ( CrDateTime oGregorianTime )
		{
		CrDateTime oTransitionTime = getMajorNightFeastVespersTransitionTime ( oGregorianTime );

		// Strict as well: exactly 13:00 is not yet past the boundary.
		return oGregorianTime.isAfter ( oTransitionTime );
		}

	private CrDateTime getMajorNightFeastVespersTransitionTime ( CrDateTime oGregorianTime )
		{
		// Fixed at 13:00, unlike the user-configurable day transition time
		return oGregorianTime.withTime ( 13, 0 );
		}

	public boolean isCopticDate ( String sSeason )
		{
		// Any name with a dot is parsed as a Coptic date, a range, a special offset or a Sunday
		// season instead of being looked up by name.
		return sSeason.contains ( k_sDateSeparator );
		}

	public void setSeasonsChanged ()
		{
		synchronized (SeasonEvaluator.class)
			{
			// A new map drops every cached isCurrentSeason answer.
			m_oSeasonMap = new HashMap<> ();

			// Every document is invalidated along with the cache, so documents and seasons change
			// together.
			Globals.Instance().getDocumentDatabase().invalidateAllDocuments ();
			} //synchronized (SeasonEvaluator.class)
		}

	private CrDateTime getSeason ( String sSeason )
		{
		return m_oReflector.getDate ( sSeason );
		}

	private boolean isSeason ( String sSeason )
		{
		return m_oReflector.is ( sSeason );
		}

	public boolean checkCurrentSeason (String sSeason)
		{
		// Without an active document nothing is forced.
		CrDocument oCurrentDocument = Globals.Instance().getActiveDocument ();

		if (oCurrentDocument == null)
			return false;

		// A saint season is also forced when the document forces all of that saint's seasons
		if (Saints.isSaintSeason(sSeason))
			{
			StringBuilder oModifier = new StringBuilder();
			Saints.Saint oSaint       = Globals.Instance().getSaints().getSaintFromSeason(sSeason, oModifier);

			// getSaintFromSeason() must return a saint for any id that isSaintSeason() accepts;
			// oModifier is only an output that is not used here.
			String sSaintSeason = Saints.createSaintSeason(oSaint.getId(), ALL);
			// Forcing the saint's All season forces every season of that saint.
			if (oCurrentDocument.getStateManager().isForceSeason(sSaintSeason))
				return true;
			}

		return oCurrentDocument.getStateManager().isForceSeason(sSeason);
		}

	// Forced seasons take precedence; otherwise the evaluated result is cached per season.
	public boolean isCurrentSeason ( String sSeason )
		{
		// Highest precedence!!
		if (checkCurrentSeason(sSeason))
			return true;

		// A null oSeason means the name is not registered in Seasons, for example a Coptic date
		// string; it skips the document attribute test.
		Seasons.Season oSeason = getSeasons().getById( sSeason );

		// Document attributes are only true when a document is active
		CrDocument oDoc = Globals.Instance().getActiveDocument ();
		// Document attributes return here without caching, so they follow the active document
		// rather than the date.
		if ( oSeason != null && oSeason.isDocumentAttribute() )
			return oDoc != null ? Globals.Instance().isDocumentAttribute(sSeason) : false;

		// If the document forces "Joyful29thOfTheMonthRaw", the user option decides between
		// "Joyful29thOfTheMonth" and "Annunciation"
		if (oDoc != null)
			{
			// Only these two names are remapped; any other name falls through to the rules below.
			if ( oDoc.getStateManager().isForceSeason("Joyful29thOfTheMonthRaw"))
				{
				if ( sSeason.equals(JOYFUL_29TH_OF_THE_MONTH ))
					return isDisplayNonCustomaryPrayers();
				else if ( sSeason.equals(ANNUNCIATION ))
					return !isDisplayNonCustomaryPrayers ();
				}
			}

		// This one name skips the force-all and ignore rules and goes straight to the cache and
		// evaluation.
		boolean bBypassIgnoreSeasons = sSeason.equals(DISPLAY_NON_CUSTOMARY_PRAYERS);
		if (!bBypassIgnoreSeasons)
			{
			// The document forces all seasons
			if (oDoc != null)
				if (oDoc.getStateManager().isForceSeason(ALL))
					return true;

			// When current seasons are ignored, only fixed date documents still evaluate "Other" and saint seasons
			if (isIgnoreCurrentSeason())
				if (!(isFixedDateDocument() && (sSeason.equals(OTHER) || Saints.isSaintSeason(sSeason))))
					return false;
			}

		// Only answers reached past the forcing rules are cached; forced, document attribute and
		// ignored answers are worked out again on each call. The cache lives until
		// setSeasonsChanged replaces it.
		if (m_oSeasonMap.containsKey ( sSeason ))
			return m_oSeasonMap.get ( sSeason );

		boolean bIsSeason;

		// Saint seasons go to the SaintEvaluator built in setTime; other names go to
		// evaluateSeason.
		if (Saints.isSaintSeason(sSeason))
			bIsSeason = m_oSaintEvaluator.isSeason ( sSeason );
		else
			bIsSeason = evaluateSeason(sSeason);

		m_oSeasonMap.put ( sSeason, bIsSeason );

		return bIsSeason;
		}

	public boolean isForceCommentsVisible ()
		{
		return isCurrentSeason("ForceCommentsVisible");
		}

	public boolean isIgnoreRoles ()
		{
		return isCurrentSeason("IgnoreRoles");
		}

	public boolean isIgnoreGroups ()
		{
		return isCurrentSeason("IgnoreGroups");
		}

	private boolean isIgnoreCurrentSeason ()
		{
		// A fixed date document counts as ignoring the current season too.
		return isCurrentSeason("IgnoreCurrentSeason") || isFixedDateDocument ();
		}

	public boolean isIgnoreSeasons ()
		{
		return isCurrentSeason("IgnoreSeasons");
		}

	private boolean isFixedDateDocument ()
		{
		return isCurrentSeason("FixedDateDocument");
		}

	public boolean isExpandSections ()
		{
		return isCurrentSeason("ExpandSections");
		}

	public boolean containsSwitchableLiturgy (String sLiturgy)
		{
		// XOR: true only when exactly one of the Basil and Gregory ids appears. Example: a name
		// with only StBasilLiturgy gives true; a name with both, or with neither, gives false.
		boolean bContainsLiturgyBasil   = sLiturgy.contains ( getStBasilId() );
		boolean bContainsLiturgyGregory = sLiturgy.contains ( getStGregoryId() );

		return bContainsLiturgyBasil ^ bContainsLiturgyGregory;
		}

	// containsSwitchableLiturgy() should be called first
	public String getSwitchedLiturgySeason ( String sLiturgy )
		{		
		boolean bContainsLiturgyBasil   = sLiturgy.contains (getStBasilId());

		// Returns the other id: Gregory when the name holds the Basil id, Basil otherwise,
		// including when it holds neither.
		return bContainsLiturgyBasil ? getStGregoryId() : getStBasilId();
		}

	public boolean isStBasilLiturgy ()
		{
		return isCurrentSeason(getStBasilId());
		}

	public boolean isStGregoryLiturgy ()
		{
		return isCurrentSeason(getStGregoryId());
		}

	public boolean isStCyrilLiturgy ()
		{
		return isCurrentSeason(getStCyrilId());
		}

	private boolean evaluateSeason ( String sSeason )
		{
		// Dotted names are parsed as dates; others are looked up through the Reflector.
		return isCopticDate ( sSeason ) ? isDateInRange ( sSeason ) : isSeason ( sSeason );
		}
		
	private boolean evaluateSpecialSeason(String sSeason)
		{
		// The first day of the season, to which the day offset is added
		CrDateTime oFirstSeasonDay;

		// The text after the first dot is the day offset, read with Integer.parseInt, which throws
		// NumberFormatException when it is not a number.
		String[] arrDates = sSeason.split( "\\." );
		String sSeasonOffset = arrDates[1];

		// Names containing JonahFast count from JONAH_FAST_BEGIN and GreatFast from
		// GREAT_FAST_MONDAY_1; any other, including PentecostPeriod names, counts from
		// RESURRECTION.
		if (isJonahFastSpecialSeason(sSeason))
			oFirstSeasonDay = m_oOccasions.JONAH_FAST_BEGIN;
		else if (isGreatFastSpecialSeason(sSeason))
			oFirstSeasonDay = m_oOccasions.GREAT_FAST_MONDAY_1;
		else
			oFirstSeasonDay = m_oOccasions.RESURRECTION;

		// Example: an offset of 3 on a GreatFast name adds 2 days, so it matches the day two days
		// after GREAT_FAST_MONDAY_1; an offset of 1 matches that day itself.
		return isDate (oFirstSeasonDay.addDays( Integer.parseInt ( sSeasonOffset ) - 1 /* the offsets are 1-based */ ) );
		} // private boolean evaluateSpecialSeason(String sSeason)

	private boolean isJonahFastSpecialSeason(String sSeason)
		{
		return sSeason.contains ( "JonahFast" );
		}

	private boolean isGreatFastSpecialSeason(String sSeason)
		{
		return sSeason.contains ( "GreatFast" );
		}

	private boolean isPentecostPeriodSpecialSeason(String sSeason)
		{
		return sSeason.contains ( "PentecostPeriod" );
		}

	// Special seasons are day offsets from the Jonah fast, the Great Fast or the Resurrection
	private boolean isSpecialSeason(String sSeason)
		{
		// Only dotted names qualify, so a plain season id containing one of these words is not a
		// special season.
		if (!isCopticDate(sSeason))
			return false;

		return     isJonahFastSpecialSeason   (sSeason)
					|| isGreatFastSpecialSeason  (sSeason)
					|| isPentecostPeriodSpecialSeason (sSeason);
		}
		
	private boolean evaluateSundaySeason(String sSeason)
		{
		// The month name, then the Sunday number as the first character after the dot
		String[] arrDates = sSeason.split( "\\." );
		String sMonth     = arrDates[0];
		// Only the first character is read, so the Sunday number must be a single digit. Example:
		// Tobe before the dot and text after it starting with 3 and containing Sunday checks the
		// 3rd Sunday of Tobe.
		String sSunday    = arrDates[1].substring(0, 1);

		// Occasions works out the Nth Sunday for the month ordinal of the text before the dot.
		CrDateTime oSunday = m_oOccasions.getNthSundayOfMonth ( getSeasons().getCopticMonthOrdinal(sMonth), Integer.parseInt ( sSunday ) );
		
		return isDate ( oSunday );
		}
	
	private boolean isSundaySeason(String sSeason)
		{
		// Tested after isSpecialSeason in isDateInRange, so a special name that also contains
		// Sunday is handled as a special season.
		return isCopticDate ( sSeason ) && sSeason.contains( "Sunday" );
		}

	// Necessary for ranges
	private CrDateTime extractCopticDate ( String sCopticDate )
		{
		String[] arrSeason = sCopticDate.split( "\\." );
		
		// Exactly one dot is required; Month.Day is the only shape accepted here.
		if ( arrSeason.length != 2 )
			throw new CrException ( "Error while parsing date '" + sCopticDate + "'." );

		int iMonth = getSeasons().getCopticMonthOrdinal ( arrSeason[0] );

		if (iMonth == -1)
			throw new CrException ( "Could not find month '" + arrSeason[0] + "'." );

		// The year is taken from the current Coptic date, so every parsed date falls in the year
		// being evaluated.
		CrDateTime oMonth = CrDateTime.createCopticDate ( m_oCopticDate.getYear (), iMonth, Integer.parseInt (arrSeason[1]) );

		// Error is allowed only for Nesi.6
		if ( oMonth == null )
			{
			// Returning null lets isDateInRange put a neighbouring date in place of a Nesi.6 that
			// does not exist this year; any other failed date throws.
			if (sCopticDate.equalsIgnoreCase("Nesi.6"))
				return null;
			else
				throw new CrException ( "Error converting string '" + sCopticDate + "' to coptic date." );
			}

		return oMonth;
		}

	// Checks if the current date falls within the given Coptic date or date range
	private boolean isDateInRange(String sRange)
		{
		// Special offsets and Sunday names are handled first; the remaining names are single dates
		// or ranges.
		if (isSpecialSeason(sRange))
			return evaluateSpecialSeason(sRange);
		else if (isSundaySeason(sRange))
			return evaluateSundaySeason(sRange);

		boolean bIsRange;
		boolean bUseDayAfterTranstion = false;
		
		// Split on the dash: Month.Day gives one part, Month.Day-Month.Day two. Three or more
		// parts, or a string of only dashes giving zero parts, throw.
		String[] arrDateLimits = sRange.split( "-" );

		// Either a single date or a range of two dates
		if ( arrDateLimits.length == 0 || arrDateLimits.length > 2 )
			throw new CrException ( "Error while parsing date range '" + sRange + "'." );

		bIsRange = arrDateLimits.length > 1;

		String sFirstDate = arrDateLimits[0];
		CrDateTime oFirstDate = extractCopticDate ( sFirstDate );

		// Only "Nesi.6" yields null, when that day doesn't exist this year
		if ( oFirstDate == null )
			oFirstDate = m_oOccasions.NEW_YEAR_NEXT_YEAR;

		String sSecondDate = "";
		CrDateTime oSecondDate;
		
		if (bIsRange)
			{
			sSecondDate = arrDateLimits[1];
			oSecondDate = extractCopticDate ( sSecondDate );
			}
		else
			oSecondDate = oFirstDate;

		if ( bIsRange && oSecondDate == null )
			oSecondDate = m_oOccasions.NESI_5;

		// Ranges from strings are always inclusive and never use the day-after-transition step.
		return isDateInRange(oFirstDate, oSecondDate, true /* bInclusive */, bUseDayAfterTranstion);
		}

	// Depending on the current date, this function checks if the season falls between oFirst and oLast
	private boolean isDateInRange (CrDateTime oFirst, CrDateTime oLast, boolean bInclusive, boolean bUseDayAfterTranstion)
		{
		// Checks the stored m_oCopticDate.
		return isDateInRange(m_oCopticDate, oFirst, oLast, bInclusive, bUseDayAfterTranstion);
		}

	private boolean isDateInRange(CrDateTime oFirst, CrDateTime oLast, boolean bInclusive)
		{
		return isDateInRange(oFirst, oLast, bInclusive, false /* bUseDayAfterTranstion */);
		}

	private boolean isDateInRange(CrDateTime oDate, CrDateTime oFirst, CrDateTime oLast, boolean bInclusive)
		{
		return isDateInRange(oDate, oFirst, oLast, bInclusive, false /* bUseDayAfterTranstion */);
		}

	private boolean isDateInRange(CrDateTime oDate, CrDateTime oFirst, CrDateTime oLast, boolean bInclusive, boolean bUseDayAfterTranstion)
		{
		// If the range crosses into the next year, move the last date a year ahead
		boolean bCrossesYearEnd = oFirst.isAfter( oLast );

		// A first date later than the last marks a range that wraps past year end, so the end
		// moves one year forward. Example: first Mesore 20 and last Thoout 10 of the same year
		// becomes Mesore 20 to Thoout 10 of the next year.
		if ( bCrossesYearEnd )
			oLast = oLast.addYears ( 1 );

		// When not inclusive, the last day is excluded
		if ( !bInclusive )
			oLast = oLast.addDays(-1);

		CrDateTime oLocalDate = new CrDateTime( oDate );

		// Use this only when you want a day's prayers to start the actual night before
		if ( bUseDayAfterTranstion && isAfterDayTransitionTime () )
				oLocalDate = oLocalDate.addDays(-1);

		// Both ends match by equality and the interior by strict after and before, so after the
		// adjustments above the range is closed at both ends.
		return oLocalDate.isEqual ( oFirst ) || oLocalDate.isEqual ( oLast ) || ( oLocalDate.isAfter ( oFirst ) && oLocalDate.isBefore ( oLast ) );
		}

	private boolean isDate(CrDateTime oDate)
		{
		// Exact equality with m_oCopticDate, which setTime cuts to start of day.
		return m_oCopticDate.isEqual( oDate );
		}

	public boolean isSeasonOfHerbs ()
		{
		// The end is exclusive, so the herbs season ends on Tobe 10 and the air and fruits season
		// starts on Tobe 11 with no overlap.
		return isDateInRange(m_oOccasions.PAOPE_10, m_oOccasions.TOBE_11, false /* bIsInclusive */);
		}
	
	public boolean isSeasonOfAirAndFruits ()
		{
		return isDateInRange(m_oOccasions.TOBE_11, m_oOccasions.PAONE_12, false /* bIsInclusive */);
		}
	
	public boolean isSeasonOfWaters ()
		{
		// The rest of the year, outside both ranges.
		return !isSeasonOfHerbs () && !isSeasonOfAirAndFruits ();
		}

	public CrDateTime getAssumptionStMary ()
		{
		return m_oOccasions.MESORE_16;
		}

	public CrDateTime getAnnunciation ()
		{
		return m_oOccasions.ANNUNCIATION;
		}

	public CrDateTime getNativity ()
		{
		return m_oOccasions.NATIVITY_CELEBRATE;
		}

	public CrDateTime getTheophany ()
		{
		return m_oOccasions.THEOPHANY;
		}

	public CrDateTime getHosannaSunday ()
		{
		return m_oOccasions.HOSANNA_SUNDAY;
		}

	public CrDateTime getResurrection ()
		{
		return m_oOccasions.RESURRECTION;
		}

	public CrDateTime getAscension ()
		{
		return m_oOccasions.ASCENSION;
		}

	public CrDateTime getPentecost ()
		{
		return m_oOccasions.PENTECOST_FEAST;
		}

	public CrDateTime getCircumcision ()
		{
		return m_oOccasions.CIRCUMCISION;
		}

	public CrDateTime getPresentationInTemple ()
		{
		return m_oOccasions.PRESENTATION_IN_TEMPLE;
		}

	public CrDateTime getEntranceOfTheLordChrist ()
		{
		return m_oOccasions.ENTRANCE_LORD_CHRIST;
		}

	public CrDateTime getWeddingCana ()
		{
		return m_oOccasions.WEDDING_CANA;
		}

	public CrDateTime getTransfiguration ()
		{
		return m_oOccasions.TRANSFIGURATION;
		}

	public CrDateTime getCovenantThursday ()
		{
		return m_oOccasions.COVENANT_THURSDAY;
		}

	public CrDateTime getGreatFriday ()
		{
		return m_oOccasions.GREAT_FRIDAY;
		}

	public CrDateTime getThomasSunday ()
		{
		return m_oOccasions.THOMAS_SUNDAY;
		}

	public CrDateTime getFeastOfTheCross ()
		{
		return m_oOccasions.THOOUT_FEAST_CROSS_1;
		}

	public CrDateTime getParemhotepFeastOfTheCross ()
		{
		return m_oOccasions.PAREMHOTEP_FEAST_CROSS;
		}

	public CrDateTime getApostlesFeast ()
		{
		return m_oOccasions.APOSTLES_FEAST;
		}

	public CrDateTime getCopticNewYear ()
		{
		return m_oOccasions.NEW_YEAR;
		}

	public CrDateTime getJoyousSaturday ()
		{
		return m_oOccasions.JOYOUS_SATURDAY;
		}

	public CrDateTime getLastFridayOfGreatFast ()
		{
		return m_oOccasions.LAST_FRIDAY_OF_GREAT_FAST;
		}

	public CrDateTime getFirstMondayOfGreatFast ()
		{
		return m_oOccasions.GREAT_FAST_MONDAY_1;
		}

	public CrDateTime getGreatFastSaturday0 ()
		{
		return m_oOccasions.GREAT_FAST_SATURDAY_0;
		}

	public CrDateTime getGreatFastSunday0 ()
		{
		return m_oOccasions.GREAT_FAST_SUNDAY_0;
		}

	public CrDateTime getGreatFastSunday1 ()
		{
		return m_oOccasions.GREAT_FAST_SUNDAY_1;
		}

	public CrDateTime getGreatFastSunday2 ()
		{
		return m_oOccasions.GREAT_FAST_SUNDAY_2;
		}

	public CrDateTime getGreatFastSunday3 ()
		{
		return m_oOccasions.GREAT_FAST_SUNDAY_3;
		}

	public CrDateTime getGreatFastSunday4 ()
		{
		return m_oOccasions.GREAT_FAST_SUNDAY_4;
		}

	public CrDateTime getGreatFastSunday5 ()
		{
		return m_oOccasions.GREAT_FAST_SUNDAY_5;
		}

	public CrDateTime getGreatFastSunday6 ()
		{
		return m_oOccasions.GREAT_FAST_SUNDAY_6;
		}

	public CrDateTime getPentecostSunday2 ()
		{
		return m_oOccasions.PENTECOST_SUNDAY_2;
		}

	public CrDateTime getPentecostSunday3 ()
		{
		return m_oOccasions.PENTECOST_SUNDAY_3;
		}

	public CrDateTime getPentecostSunday4 ()
		{
		return m_oOccasions.PENTECOST_SUNDAY_4;
		}

	public CrDateTime getPentecostSunday5 ()
		{
		return m_oOccasions.PENTECOST_SUNDAY_5;
		}

	public CrDateTime getPentecostSunday6 ()
		{
		return m_oOccasions.PENTECOST_SUNDAY_6;
		}

	public CrDateTime getFirstSundayOfKoiahk ()
		{
		return m_oOccasions.FIRST_SUNDAY_OF_KOIAHK;
		}

	public CrDateTime getSecondSundayOfKoiahk ()
		{
		return m_oOccasions.SECOND_SUNDAY_OF_KOIAHK;
		}

	public CrDateTime getThirdSundayOfKoiahk ()
		{
		return m_oOccasions.THIRD_SUNDAY_OF_KOIAHK;
		}

	public CrDateTime getFourthSundayOfKoiahk ()
		{
		return m_oOccasions.FOURTH_SUNDAY_OF_KOIAHK;
		}

	public CrDateTime getNativityParamoun ()
		{
		return m_oOccasions.NATIVITY_PARAMOUN_START;
		}

	public CrDateTime getTheophanyParamoun ()
		{
		return m_oOccasions.THEOPHANY_PARAMOUN_START;
		}

	public CrDateTime getDayAfterTheophany ()
		{
		return m_oOccasions.DAY_AFTER_THEOPHANY;
		}

	public CrDateTime getDayAfterNativity ()
		{
		return m_oOccasions.DAY_AFTER_NATIVITY;
		}

	public CrDateTime getDayAfterResurrection ()
		{
		return m_oOccasions.DAY_AFTER_RESURRECTION;
		}

	public CrDateTime getJonahPassover ()
		{
		return m_oOccasions.JONAH_PASSOVER;
		}

	public CrDateTime getLazarusSaturday ()
		{
		return m_oOccasions.LAZARUS_SATURDAY;
		}
		
	public CrDateTime getJonahFast ()
		{
		return m_oOccasions.JONAH_FAST_BEGIN;
		}

	private boolean isActualDay ( int iDay )
		{
		// Reads the stored Gregorian time, not the evaluated Coptic day.
		return m_oActualGregorianTime.getDayOfWeek() == iDay;
		}

	private boolean isDay(int iDay)
		{
		return isDay(iDay, false /* bRealGregorian */);
		}

	private boolean isDay(int iDay, boolean bRealGregorian)
		{
		// Vesper praises and "Today" checks use the actual Gregorian day, everything else the Coptic day
		return isVesperPraises() || bRealGregorian ? isActualDay(iDay) : m_oCopticDate.getDayOfWeek() == iDay;
		}

	public boolean isMondays(boolean bRealGregorian)
		{
		// The Sunday evening service during the Great Fast is not treated as Monday
		if (isSundayEveningService())
			return false;

		// On that service isSundays() returns true instead, so the evening counts as Sunday only.
		return isDay(CrDateTime.MONDAY, bRealGregorian);
		}
	
	public boolean isMondays()
		{
		return isMondays(false /* bRealGregorian */);
		}
	
	public boolean isTodayMondays()
		{
		// The Today variants read the stored Gregorian weekday instead of the evaluated Coptic
		// one.
		return isMondays(true);
		}
	
	public boolean isTuesdays()
		{
		return isDay(CrDateTime.TUESDAY);
		}
	
	public boolean isTodayTuesdays()
		{
		return isDay(CrDateTime.TUESDAY, true /* bRealGregorian */);
		}
	
	public boolean isWednesdays()
		{
		return isDay(CrDateTime.WEDNESDAY);
		}
	
	public boolean isTodayWednesdays()
		{
		return isDay(CrDateTime.WEDNESDAY, true /* bRealGregorian */);
		}
	
	public boolean isThursdays()
		{
		return isDay(CrDateTime.THURSDAY);
		}
	
	public boolean isTodayThursdays()
		{
		return isDay(CrDateTime.THURSDAY, true /* bRealGregorian */);
		}
	
	public boolean isFridays()
		{
		return isDay(CrDateTime.FRIDAY);
		}
	
	public boolean isTodayFridays()
		{
		return isDay(CrDateTime.FRIDAY, true /* bRealGregorian */);
		}
	
	public boolean isSaturdays()
		{
		return isDay(CrDateTime.SATURDAY);
		}
	
	public boolean isTodaySaturdays()
		{
		return isDay(CrDateTime.SATURDAY, true /* bRealGregorian */);
		}
	
	public boolean isSundays(boolean bRealGregorian)
		{
		// The Sunday evening service during the Great Fast is treated as Sunday
		if (isSundayEveningService())
			return true;

		// Both isSundays and isMondays test isSundayEveningService first, so at most one of them
		// is true for that evening.
		return isDay(CrDateTime.SUNDAY, bRealGregorian);
		}

	public boolean isSundays()
		{
		return isSundays(false /* bRealGregorian */);
		}
	
	public boolean isTodaySundays()
		{
		return isSundays(true);
		}

	private boolean isCopticSunday()
		{
		// Always the Coptic weekday, unlike isSundays, which can read the Gregorian day.
		return m_oCopticDate.getDayOfWeek() == CrDateTime.SUNDAY;
		}
		
	// Vespers during the Great Fast on a Sunday evening, when the Coptic day is already Monday
	private boolean isSundayEveningService()
		{
		// With VesperPraises current, isDay reads the Gregorian day, so Monday and Sunday cannot
		// both hold and this is false. Otherwise it needs the Coptic day to have moved past the
		// Gregorian one, which happens after the day transition.
		return isCurrentSeason(k_sVespersSeason) && isGreatFast() &&
			    isDay(CrDateTime.MONDAY) && isActualDay(CrDateTime.SUNDAY);
		}

	private boolean isVesperPraises()
		{
		return isCurrentSeason(k_sVesperPraisesSeason);
		}

	public boolean isPriestsOnly ()
		{
		return isCurrentSeason(k_sPriestsOnlySeason);
		}

	// If not on a Feast and either the real calendar date isn't Sunday or it's a fast
 	public boolean isFuneralTune ()
		{
		// Reads the Gregorian weekday of the stored time; a fast makes even a Sunday count, and a
		// feast rules it out on any day.
		return !isFeast () && ( m_oActualGregorianTime.getDayOfWeek() != CrDateTime.SUNDAY || getSeasons().isSeason("Fasts" ) );
		}

	// Returns true if oDayBefore is the day after the Coptic date of oDate
	private boolean isDayBefore ( CrDateTime oDate, CrDateTime oDayBefore )
		{
		// The Coptic day of oDate at start of day; its time of day plays no part.
		CrDateTime oCopticDate = oDate.asCopticDate ().withTimeAtStartOfDay (); 

		if ( !oDayBefore.isAfter ( oCopticDate ) )
			return false;
		
		// Example: a Coptic day of Tobe 10 with oDayBefore at Tobe 11 gives 1 day between, so
		// true; the same day or two days later gives false.
		return CrDateTime.daysBetween ( oCopticDate, oDayBefore) == 1;
		}

	private boolean isDayBeforeMajorNightFeast ( CrDateTime oDate )
		{
		// Reads m_oOccasions, which exists only once setTime has built it.
		return isDayBefore ( oDate, m_oOccasions.NATIVITY_CELEBRATE ) ||
			    isDayBefore ( oDate, m_oOccasions.THEOPHANY )            ||
			    isDayBefore ( oDate, m_oOccasions.RESURRECTION );
		}
	
	private boolean isDayBeforeMajorNightFeast()
		{
		return isDayBeforeMajorNightFeast ( m_oActualGregorianTime );
		}
	
	public boolean isMajorNightFeasts()
		{
		// Uses the inclusive Nativity range; isMajorNightFeastsWithNativityCelebrate uses the
		// single celebration date instead.
		return isNativity() || isTheophany() || isResurrection();
		}

	public boolean isMajorNightFeastsWithNativityCelebrate()
		{
		return isNativityCelebrate() || isTheophany() || isResurrection();
		}

	// The Annunciation date, unless it falls between the last Friday of the Great Fast and the day after the Resurrection
	public boolean isAnnunciationRaw()
		{
		return isDate(m_oOccasions.ANNUNCIATION) && !isDateInRange(m_oOccasions.LAST_FRIDAY_OF_GREAT_FAST, m_oOccasions.DAY_AFTER_RESURRECTION, true /* bIsInclusive */);
		}

	public boolean isAnnunciation()
		{
		// With the non-customary option off, a joyful 29th counts as the Annunciation; with it on,
		// isJoyful29thOfTheMonth takes the day instead. This mirrors the forcing rule in
		// isCurrentSeason.
		return isAnnunciationRaw() || (isJoyful29thOfTheMonthRaw() && !isDisplayNonCustomaryPrayers());
		}

	public boolean isCopticNewYear()
		{
		// The current Coptic date is matched against both New Year dates held in Occasions.
		return isDate(m_oOccasions.NEW_YEAR) || isDate(m_oOccasions.NEW_YEAR_NEXT_YEAR);
		}

	public boolean isCopticNewYearPeriod ()
		{
		// From NEW_YEAR up to the day before THOOUT_FEAST_CROSS_1, plus NEW_YEAR_NEXT_YEAR through
		// isCopticNewYear.
		return isCopticNewYear() || isDateInRange(m_oOccasions.NEW_YEAR, m_oOccasions.THOOUT_FEAST_CROSS_1,
						false /*inclusive*/);
		}

	public boolean isNativityFast()
		{
		// Ends the day before NATIVITY_START, where isNativity begins.
		return isDateInRange ( m_oOccasions.NATIVITY_FAST_BEGIN,
			                    m_oOccasions.NATIVITY_START, false );
		}

	public boolean isNativity()
		{
		return isDateInRange(m_oOccasions.NATIVITY_START, m_oOccasions.NATIVITY_END, true /* bIsInclusive */);
		}
	
	public boolean isNativityCelebrate()
		{
		return isDate(m_oOccasions.NATIVITY_CELEBRATE);
		}

	public boolean isDayAfterNativity()
		{
		return isDate ( m_oOccasions.DAY_AFTER_NATIVITY );
		}

	public boolean isNativityPeriod()
		{
		// From NATIVITY_START to the day before CIRCUMCISION.
		return isDateInRange(m_oOccasions.NATIVITY_START, m_oOccasions.CIRCUMCISION, false /* bIsInclusive */);
		}

	public boolean isCircumcision()
		{
		return isDate(m_oOccasions.CIRCUMCISION);
		}
	
	public boolean isTheophany()
		{
		return isDate(m_oOccasions.THEOPHANY);
		}
	
	public boolean isDayAfterTheophany()
		{
		return isDate ( m_oOccasions.DAY_AFTER_THEOPHANY );
		}
	
	public boolean isDayAfterResurrection()
		{
		return isDate ( m_oOccasions.DAY_AFTER_RESURRECTION );
		}
	
	public boolean isWeddingCana()
		{
		return isDate(m_oOccasions.WEDDING_CANA);
		}

	public boolean isTheophanyPeriod()
		{
		// From THEOPHANY to the day before WEDDING_CANA.
		return isDateInRange(m_oOccasions.THEOPHANY, m_oOccasions.WEDDING_CANA, false /* bIsInclusive */);
		}
	
	public boolean isPresentationInTemple()
		{
		return isDate(m_oOccasions.PRESENTATION_IN_TEMPLE);
		}
	
	public boolean isEntranceOfTheLordChrist()
		{
		return isDate(m_oOccasions.ENTRANCE_LORD_CHRIST);
		}
	
	public boolean isTransfiguration()
		{
		return isDate(m_oOccasions.TRANSFIGURATION);
		}
	
	public boolean isApostlesFeast()
		{
		// A joyful 29th on the same date takes the day from the Apostles' feast.
		return isDate(m_oOccasions.APOSTLES_FEAST) && !isJoyful29thOfTheMonthRaw();
		}

	public boolean isThooutFeastOfTheCross1()
		{
		return isDate(m_oOccasions.THOOUT_FEAST_CROSS_1);
		}

	public boolean isThooutFeastOfTheCross2()
		{
		return isDate(m_oOccasions.THOOUT_FEAST_CROSS_2);
		}

	public boolean isThooutFeastOfTheCross3()
		{
		return isDate(m_oOccasions.THOOUT_FEAST_CROSS_3);
		}

	public boolean isParemhotepFeastOfTheCross()
		{
		return isDate(m_oOccasions.PAREMHOTEP_FEAST_CROSS);
		}

	public boolean isFeastOfTheCross()
		{
		// Thoout feast days 1 to 3 inclusive, or the Paremhotep feast.
		return isDateInRange(m_oOccasions.THOOUT_FEAST_CROSS_1, m_oOccasions.THOOUT_FEAST_CROSS_3, true /* bIsInclusive */) || isParemhotepFeastOfTheCross();
		}
	
	public boolean isJonahFast()
		{
		return isDateInRange(m_oOccasions.JONAH_FAST_BEGIN, m_oOccasions.JONAH_FAST_END, true /* bIsInclusive */);
		}
	
	public boolean isJonahPassover()
		{
		return isDate(m_oOccasions.JONAH_PASSOVER);
		}

	public boolean isGreatFast()
		{
		// Ends the day before LAZARUS_SATURDAY and gives way to any current feast.
		return isDateInRange(m_oOccasions.GREAT_FAST_BEGIN, m_oOccasions.LAZARUS_SATURDAY, false /* bIsInclusive */) && !getSeasons().isSeason("Feasts");
		}
	
	public boolean isLazarusSaturday()
		{
		return isDate(m_oOccasions.LAZARUS_SATURDAY) && !getSeasons().isSeason("Feasts");
		}

	public boolean isLastFridayOfGreatFast ()
		{
		return isDate(m_oOccasions.LAST_FRIDAY_OF_GREAT_FAST) && ! getSeasons().isSeason("Feasts");
		}

	public boolean isFirstMondayOfGreatFast ()
		{
		return isDate(m_oOccasions.GREAT_FAST_MONDAY_1) && ! getSeasons().isSeason("Feasts");
		}

	public boolean isHosannaSunday()
		{
		return isDate(m_oOccasions.HOSANNA_SUNDAY);
		}

	public boolean isPaschaWeek()
		{
		return isDateInRange(m_oOccasions.PASCHA_BEGIN, m_oOccasions.JOYOUS_SATURDAY, true /* bIsInclusive */);
		}
	
	public boolean isCovenantThursday()
		{
		return isDate(m_oOccasions.COVENANT_THURSDAY);
		}
	
	public boolean isGreatFriday()
		{
		return isDate(m_oOccasions.GREAT_FRIDAY);
		}
	
	public boolean isJoyousSaturday()
		{
		return isDate(m_oOccasions.JOYOUS_SATURDAY);
		}

	public boolean isResurrection()
		{
		return isDate(m_oOccasions.RESURRECTION);
		}
	
	public boolean isPreAscensionPentecostPeriod()
		{
		// RESURRECTION to the day before ASCENSION; isPostAscensionPentecostPeriod goes on from
		// ASCENSION to the day before PENTECOST_FEAST.
		return isDateInRange(m_oOccasions.RESURRECTION, m_oOccasions.ASCENSION, false /* bIsInclusive */);
		}
	
	public boolean isThomasSunday()
		{
		return isDate(m_oOccasions.THOMAS_SUNDAY);
		}

	public boolean isAscension()
		{
		return isDate(m_oOccasions.ASCENSION);
		}
	
	public boolean isPostAscensionPentecostPeriod()
		{
		return isDateInRange(m_oOccasions.ASCENSION, m_oOccasions.PENTECOST_FEAST, false /* bIsInclusive */);
		}

	public boolean isPentecost()
		{
		return isDate(m_oOccasions.PENTECOST_FEAST);
		}

	public boolean isApostlesFast()
		{
		// The raw check is used so the user option doesn't affect it
		return isDateInRange(m_oOccasions.APOSTLES_FAST_BEGIN, m_oOccasions.APOSTLES_FEAST, false /* bIsInclusive */) && !isJoyful29thOfTheMonthRaw();
		}

	public boolean isGreatFastSaturday0()
		{
		return isDate(m_oOccasions.GREAT_FAST_SATURDAY_0);
		}
	
	public boolean isGreatFastSunday0()
		{
		return isDate(m_oOccasions.GREAT_FAST_SUNDAY_0);
		}

	public boolean isGreatFastWeek1()
		{
		// Each week runs inclusively from its Monday to its Sunday; week 7 ends at
		// LAST_FRIDAY_OF_GREAT_FAST.
		return isDateInRange(m_oOccasions.GREAT_FAST_MONDAY_1, m_oOccasions.GREAT_FAST_SUNDAY_1, true /* bIsInclusive */);
		}

	public boolean isGreatFastWeek2()
		{
		return isDateInRange(m_oOccasions.GREAT_FAST_MONDAY_2, m_oOccasions.GREAT_FAST_SUNDAY_2, true /* bIsInclusive */);
		}

	public boolean isGreatFastWeek3()
		{
		return isDateInRange(m_oOccasions.GREAT_FAST_MONDAY_3, m_oOccasions.GREAT_FAST_SUNDAY_3, true /* bIsInclusive */);
		}

	public boolean isGreatFastWeek4()
		{
		return isDateInRange(m_oOccasions.GREAT_FAST_MONDAY_4, m_oOccasions.GREAT_FAST_SUNDAY_4, true /* bIsInclusive */);
		}

	public boolean isGreatFastWeek5()
		{
		return isDateInRange(m_oOccasions.GREAT_FAST_MONDAY_5, m_oOccasions.GREAT_FAST_SUNDAY_5, true /* bIsInclusive */);
		}

	public boolean isGreatFastWeek6()
		{
		return isDateInRange(m_oOccasions.GREAT_FAST_MONDAY_6, m_oOccasions.GREAT_FAST_SUNDAY_6, true /* bIsInclusive */);
		}
	
	public boolean isGreatFastWeek7()
		{
		return isDateInRange(m_oOccasions.GREAT_FAST_MONDAY_7, m_oOccasions.LAST_FRIDAY_OF_GREAT_FAST, true /* bIsInclusive */);
		}
	
	public boolean isGreatFastSunday1()
		{
		return isDate(m_oOccasions.GREAT_FAST_SUNDAY_1);
		}
	
	public boolean isGreatFastSunday2()
		{
		return isDate(m_oOccasions.GREAT_FAST_SUNDAY_2);
		}
	
	public boolean isGreatFastSunday3()
		{
		return isDate(m_oOccasions.GREAT_FAST_SUNDAY_3);
		}
	
	public boolean isGreatFastSunday4()
		{
		return isDate(m_oOccasions.GREAT_FAST_SUNDAY_4);
		}
	
	public boolean isGreatFastSunday5()
		{
		return isDate(m_oOccasions.GREAT_FAST_SUNDAY_5);
		}
	
	public boolean isGreatFastSunday6()
		{
		return isDate(m_oOccasions.GREAT_FAST_SUNDAY_6);
		}
	
	public boolean isPentecostWeek1()
		{
		// Week 1 starts the day after the Resurrection and ends on THOMAS_SUNDAY; week 7 ends at
		// PENTECOST_FEAST.
		return isDateInRange(m_oOccasions.DAY_AFTER_RESURRECTION, m_oOccasions.THOMAS_SUNDAY, true /* bIsInclusive */);
		}
	
	public boolean isPentecostWeek2()
		{
		return isDateInRange(m_oOccasions.PENTECOST_MONDAY_2, m_oOccasions.PENTECOST_SUNDAY_2, true /* bIsInclusive */);
		}
	
	public boolean isPentecostWeek3()
		{
		return isDateInRange(m_oOccasions.PENTECOST_MONDAY_3, m_oOccasions.PENTECOST_SUNDAY_3, true /* bIsInclusive */);
		}
	
	public boolean isPentecostWeek4()
		{
		return isDateInRange(m_oOccasions.PENTECOST_MONDAY_4, m_oOccasions.PENTECOST_SUNDAY_4, true /* bIsInclusive */);
		}
	
	public boolean isPentecostWeek5()
		{
		return isDateInRange(m_oOccasions.PENTECOST_MONDAY_5, m_oOccasions.PENTECOST_SUNDAY_5, true /* bIsInclusive */);
		}
	
	public boolean isPentecostWeek6()
		{
		return isDateInRange(m_oOccasions.PENTECOST_MONDAY_6, m_oOccasions.PENTECOST_SUNDAY_6, true /* bIsInclusive */);
		}
	
	public boolean isPentecostWeek7()
		{
		return isDateInRange(m_oOccasions.PENTECOST_MONDAY_7, m_oOccasions.PENTECOST_FEAST, true /* bIsInclusive */);
		}
	
	public boolean isPentecostSunday2()
		{
		return isDate(m_oOccasions.PENTECOST_SUNDAY_2);
		}
	
	public boolean isPentecostSunday3()
		{
		return isDate(m_oOccasions.PENTECOST_SUNDAY_3);
		}
	
	public boolean isPentecostSunday4()
		{
		return isDate(m_oOccasions.PENTECOST_SUNDAY_4);
		}
	
	public boolean isPentecostSunday5()
		{
		return isDate(m_oOccasions.PENTECOST_SUNDAY_5);
		}

	public boolean isPentecostSunday6()
		{
		return isDate(m_oOccasions.PENTECOST_SUNDAY_6);
		}

	// The 29th of the listed months, unless another feast or period takes precedence
	public boolean isJoyful29thOfTheMonthRaw()
		{
		// Calls isMajorFeast, which uses isAnnunciationRaw rather than isAnnunciation; calling
		// isAnnunciation or isApostlesFeast here would call back into this method without end.
		return !isFirstSundayOfKoiahk() &&
				 !isMajorFeast() && !getSeasons().isSeason("MinorFeastsOfTheLord") &&
				 !isNativityPeriod() && !isTheophanyPeriod() &&
				  (isDate(m_oOccasions.THOOUT_29)   ||
				   isDate(m_oOccasions.PAOPE_29)    ||
				   isDate(m_oOccasions.HATHOR_29)   ||
				   isDate(m_oOccasions.PARMOUTE_29) ||
				   isDate(m_oOccasions.PASHONS_29)  ||
				   isDate(m_oOccasions.PAONE_29)    ||
				   isDate(m_oOccasions.EPEP_29)     ||
				   isDate(m_oOccasions.MESORE_29));
		}

	public boolean isJoyful29thOfTheMonth()
		{
		return isDisplayNonCustomaryPrayers() && isJoyful29thOfTheMonthRaw();
		}
	
	public boolean isAdamDays()
		{
		// The Raising of Incense follows the actual Gregorian day
		if ( isCurrentSeason("RaisingOfIncense") )
			return isActualDay(CrDateTime.SUNDAY) || isActualDay(CrDateTime.MONDAY) || isActualDay(CrDateTime.TUESDAY);

		// Otherwise the Coptic-day checks apply, so after the transition time a Gregorian Tuesday
		// evening already counts as Wednesday.
		return isSundays() || isMondays() || isTuesdays();
		}

	public boolean isWatosDays()
		{
		// Exact complement of isAdamDays.
		return !isAdamDays();
		}
	
	public boolean isWeekdays()
		{
		return (isMondays() || isTuesdays() || isWednesdays() || isThursdays() || isFridays());
		}

	private boolean isFeast()
		{
		return getSeasons().isSeason("Feasts");
		}

	// Wednesdays and Fridays, unless it's a major feast
	public boolean isWeekdayFastingDays()
		{
		if ( isMajorFeast() )
			return false;
		else
			return isWednesdays() || isFridays();
		}
	
	public boolean isMajorFeast()
		{
		// Also true through the whole PentecostPeriod season, looked up through Seasons.
		return isAnnunciationRaw()          || 
				 isNativity()                  || isTheophany() ||
				 isHosannaSunday()             ||
				 isResurrection()              ||
				 isAscension()                 || isPentecost() ||
				 isPentecostPeriod();
		}
	
	public boolean isApostlesFastToLastDayOfHathor()
		{
		// False in any Koiahk week and in the non-inclusive range from KOIAHK_1 to
		// APOSTLES_FAST_BEGIN; true otherwise.
		return !isEffectiveKoiahkSeason() && !isDateInRange(m_oOccasions.KOIAHK_1, m_oOccasions.APOSTLES_FAST_BEGIN, false /* bIsInclusive */);
		}

	public boolean isDisplayNonCustomaryPrayers()
		{
		return Globals.Instance ().getUserOptions ().isDisplayNonCustomaryPrayers();
		}
	
	public boolean isStMaryFast()
		{
		// Ends the day before MESORE_16, the Assumption date returned by getAssumptionStMary.
		return isDateInRange(m_oOccasions.STMARY_FAST_BEGIN, m_oOccasions.MESORE_16, false /* bIsInclusive */);
		}

	public boolean isAssumptionStMary()
		{
		// Saint-based checks go to the SaintEvaluator rebuilt on each recompute.
		return m_oSaintEvaluator.isAssumptionStMary();
		}
	
	public boolean isStMaryFeast()
		{
		return m_oSaintEvaluator.isStMaryFeast ();
		}

	public boolean isStMaryCommemoration ()
		{
		return m_oSaintEvaluator.isStMary ();
		}

	public boolean isThoout()
		{
		// The month number of the Coptic date is compared with the Occasions month constants.
		return m_oCopticDate.getMonthOfYear () == m_oOccasions.THOOUT;
		}
	
	public boolean isPaope()
		{
		return m_oCopticDate.getMonthOfYear () == m_oOccasions.PAOPE;
		}
	
	public boolean isHathor()
		{
		return m_oCopticDate.getMonthOfYear () == m_oOccasions.HATHOR;
		}
	
	public boolean isKoiahk()
		{
		return m_oCopticDate.getMonthOfYear () == m_oOccasions.KOIAHK;
		}
	
	public boolean isTobe()
		{
		return m_oCopticDate.getMonthOfYear () == m_oOccasions.TOBE;
		}
	
	public boolean isMeshir()
		{
		return m_oCopticDate.getMonthOfYear () == m_oOccasions.MESHIR;
		}
	
	public boolean isParemhotep()
		{
		return m_oCopticDate.getMonthOfYear () == m_oOccasions.PAREMHOTEP;
		}
	
	public boolean isParmoute()
		{
		return m_oCopticDate.getMonthOfYear () == m_oOccasions.PARMOUTE;
		}
	
	public boolean isPashons()
		{
		return m_oCopticDate.getMonthOfYear () == m_oOccasions.PASHONS;
		}
	
	public boolean isPaone()
		{
		return m_oCopticDate.getMonthOfYear () == m_oOccasions.PAONE;
		}
	
	public boolean isEpep()
		{
		return m_oCopticDate.getMonthOfYear () == m_oOccasions.EPEP;
		}
	
	public boolean isMesore()
		{
		return m_oCopticDate.getMonthOfYear () == m_oOccasions.MESORE;
		}

	public boolean isNesi()
		{
		return m_oCopticDate.getMonthOfYear () == m_oOccasions.NESI;
		}

	public boolean isFirstSundayOfThoout()
		{
		return isDate ( m_oOccasions.FIRST_SUNDAY_OF_THOOUT );
		}

	public boolean isSecondSundayOfThoout()
		{
		return isDate ( m_oOccasions.SECOND_SUNDAY_OF_THOOUT );
		}

	public boolean isThirdSundayOfThoout()
		{
		return isDate ( m_oOccasions.THIRD_SUNDAY_OF_THOOUT );
		}

	public boolean isFourthSundayOfThoout()
		{
		return isDate ( m_oOccasions.FOURTH_SUNDAY_OF_THOOUT );
		}

	public boolean isFirstSundayOfMeshir()
		{
		return isDate ( m_oOccasions.FIRST_SUNDAY_OF_MESHIR );
		}

	public boolean isSecondSundayOfMeshir()
		{
		return isDate ( m_oOccasions.SECOND_SUNDAY_OF_MESHIR );
		}

	public boolean isThirdSundayOfMeshir()
		{
		return isDate ( m_oOccasions.THIRD_SUNDAY_OF_MESHIR );
		}

	public boolean isFourthSundayOfMeshir()
		{
		return isDate ( m_oOccasions.FOURTH_SUNDAY_OF_MESHIR );
		}

	// True if the first Sunday looked up for Nesi actually falls within Nesi
	private boolean doesNesiHaveASunday ()
		{
		// The first Sunday returned for Nesi can lie outside it when the short month has no
		// Sunday; the month check catches that.
		return m_oOccasions.getNthSundayOfMonth ( m_oOccasions.NESI, 1 ).getMonthOfYear () == m_oOccasions.NESI;
		}

	public boolean isFirstSundayOfNesi ()
		{
		// Without a Sunday in Nesi, the 5th Sunday of Mesore takes its place
		if (doesNesiHaveASunday())
			return isDate ( m_oOccasions.getNthSundayOfMonth ( m_oOccasions.NESI, 1 ) );
		else
			return isDate ( m_oOccasions.getNthSundayOfMonth ( m_oOccasions.MESORE, 5 ) );
		}

	public boolean isFirstSundayOfKoiahk()
		{
		return isDate ( m_oOccasions.FIRST_SUNDAY_OF_KOIAHK );
		}

	public boolean isSecondSundayOfKoiahk()
		{
		return isDate ( m_oOccasions.SECOND_SUNDAY_OF_KOIAHK );
		}

	public boolean isThirdSundayOfKoiahk()
		{
		return isDate ( m_oOccasions.THIRD_SUNDAY_OF_KOIAHK );
		}

	public boolean isFourthSundayOfKoiahk()
		{
		return isDate ( m_oOccasions.FOURTH_SUNDAY_OF_KOIAHK );
		}

	// The earlier of Koiahk 1 and the first Sunday of Koiahk
	private CrDateTime getFirstDayOfKoiahk ()
		{
		// Whichever comes first starts week 1 of Koiahk.
		return m_oOccasions.KOIAHK_1.isBefore ( m_oOccasions.FIRST_SUNDAY_OF_KOIAHK ) ? m_oOccasions.KOIAHK_1 : m_oOccasions.FIRST_SUNDAY_OF_KOIAHK;
		}

	private boolean isEffectiveKoiahkSeason ()
		{
		return isFirstWeekOfKoiahk () || isSecondWeekOfKoiahk () || isThirdWeekOfKoiahk () || isFourthWeekOfKoiahk ();
		}

	public boolean isFirstWeekOfKoiahk ()
		{
		CrDateTime oFirstDayOfKoiahk = getFirstDayOfKoiahk ();
		// Each week is the seven-day window starting 0, 1 or 2 weeks after getFirstDayOfKoiahk,
		// end excluded; the fourth runs from 3 weeks in up to the day before
		// NATIVITY_PARAMOUN_START.
		return isDateInRange ( oFirstDayOfKoiahk, oFirstDayOfKoiahk.addWeeks ( 1 ), false /* bInclusive */ );
		}

	public boolean isSecondWeekOfKoiahk ()
		{
		CrDateTime oFirstDayOfKoiahk = getFirstDayOfKoiahk ();
		return isDateInRange ( oFirstDayOfKoiahk.addWeeks ( 1 ), oFirstDayOfKoiahk.addWeeks ( 2 ), false /* bInclusive */ );
		}

	public boolean isThirdWeekOfKoiahk ()
		{
		CrDateTime oFirstDayOfKoiahk = getFirstDayOfKoiahk ();
		return isDateInRange ( oFirstDayOfKoiahk.addWeeks ( 2 ), oFirstDayOfKoiahk.addWeeks ( 3 ), false /* bInclusive */ );
		}

	public boolean isFourthWeekOfKoiahk ()
		{
		return isDateInRange ( getFirstDayOfKoiahk ().addWeeks ( 3 ), m_oOccasions.NATIVITY_PARAMOUN_START, false /* bInclusive */ );
		}

	public boolean isNativityParamounStart ()
		{
		return isDate ( m_oOccasions.NATIVITY_PARAMOUN_START );
		}

	public boolean isNativityParamoun ()
		{
		return isDateInRange ( m_oOccasions.NATIVITY_PARAMOUN_START, m_oOccasions.NATIVITY_PARAMOUN_END, true /* bInclusive */ );
		}

	// Same as isNativityParamoun(), but stays on the previous day after the day transition time
	public boolean isTodayNativityParamoun ()
		{
		// With bUseDayAfterTranstion, past the day transition the test uses the Coptic day minus
		// one, which is the Gregorian day still in progress.
		return isDateInRange ( m_oOccasions.NATIVITY_PARAMOUN_START, m_oOccasions.NATIVITY_PARAMOUN_END, true /* bInclusive */, true /* bUseDayAfterTranstion */ );
		}

	public boolean isTheophanyParamounStart ()
		{
		return isDate ( m_oOccasions.THEOPHANY_PARAMOUN_START );
		}

	public boolean isTheophanyParamoun ()
		{
		return isDateInRange ( m_oOccasions.THEOPHANY_PARAMOUN_START, m_oOccasions.THEOPHANY_PARAMOUN_END, true /* bInclusive */ );
		}

	// Same as isTheophanyParamoun(), but stays on the previous day after the day transition time
	public boolean isTodayTheophanyParamoun ()
		{
		return isDateInRange ( m_oOccasions.THEOPHANY_PARAMOUN_START, m_oOccasions.THEOPHANY_PARAMOUN_END, true /* bInclusive */, true /* bUseDayAfterTranstion */ );
		}

	public boolean isFifthSunday()
		{
		// When Nesi has no Sunday, the 5th Sunday of Mesore counts as the first Sunday of Nesi
		if (m_oCopticDate.getMonthOfYear () == m_oOccasions.MESORE && !doesNesiHaveASunday())
			return false;

		// Coptic months other than Nesi have 30 days, so only day 29 or 30 makes a fifth Sunday;
		// the named fourth Sunday of Thoout and first Sunday of Meshir are left out.
		return !isFourthSundayOfThoout() && !isFirstSundayOfMeshir() &&
				 this.isCopticSunday() && m_oCopticDate.getDayOfMonth () > 28;
		}

	public boolean is5thSundayOfFirstSixMonths ()
		{
		if (!isFifthSunday())
			return false;

		// Thoout to Meshir here; is5thSundayOfLastSixMonths covers Paremhotep to Mesore.
		return m_oCopticDate.getMonthOfYear () == m_oOccasions.THOOUT ||
				 m_oCopticDate.getMonthOfYear () == m_oOccasions.PAOPE  ||
				 m_oCopticDate.getMonthOfYear () == m_oOccasions.HATHOR ||
				 m_oCopticDate.getMonthOfYear () == m_oOccasions.KOIAHK ||
				 m_oCopticDate.getMonthOfYear () == m_oOccasions.TOBE   ||
				 m_oCopticDate.getMonthOfYear () == m_oOccasions.MESHIR;
		}

	public boolean is5thSundayOfLastSixMonths ()
		{
		if (!isFifthSunday())
			return false;
		
		return m_oCopticDate.getMonthOfYear () == m_oOccasions.PASHONS    ||
				 m_oCopticDate.getMonthOfYear () == m_oOccasions.PAONE     ||
				 m_oCopticDate.getMonthOfYear () == m_oOccasions.EPEP      ||
				 m_oCopticDate.getMonthOfYear () == m_oOccasions.MESORE    ||
				 m_oCopticDate.getMonthOfYear () == m_oOccasions.PAREMHOTEP ||
				 m_oCopticDate.getMonthOfYear () == m_oOccasions.PARMOUTE;
		}

	public boolean isSpecialPrayer()
		{
		// Joined with the non-short-circuit |, so each listed season is evaluated, and cached
		// where isCurrentSeason caches, even after one is true.
		return isCurrentSeason("Unction")                             |
			    isCurrentSeason("Baptism")                           |
			    isCurrentSeason("Crowning")                          |
			    isCurrentSeason("FuneralPrayer")                     |
				 isCurrentSeason("AltarConsecration")                 |
			    isCurrentSeason("Cornerstone")                       |
				 isCurrentSeason("MyronConsecration")                 |
			    isCurrentSeason("HomeBlessing")                      |
				 isCurrentSeason("FirstProstration")                  |
			    isCurrentSeason("SecondProstration")                 |
				 isCurrentSeason("LiturgyOfTheWaters")                |
				 isCurrentSeason("ChurchConsecrationSpecialPrayer")
				 ;
		}

	private boolean isPentecostPeriod()
		{
		return getSeasons().isSeason("PentecostPeriod");
		}

	public CrDateTime getActualGregorianTime()
		{
		return m_oActualGregorianTime;
		}

	public SaintEvaluator getSaintEvaluator()
		{
		return m_oSaintEvaluator;
		}

	public boolean isDoxologiesIncense ()
		{
		return false;
		}

	public boolean isPraxisIncense ()
		{
		return false;
		}

	public boolean isPaulineIncense ()
		{
		return false;
		}

	public boolean isHosannaSundayFirstLiturgyGospel ()
		{
		return false;
		}

	/**
	 * Pairs a season id with its date so getSelectableOccasions can sort ids by date.
	 */
	private static class SortableOcassion implements Comparable<SortableOcassion>
		{
		public SortableOcassion (String sSeason, CrDateTime oDateTime)
			{
			m_sSeason   = sSeason;
			m_oDateTime = oDateTime;
			} // public SortableOcassion

		@Override
		public int compareTo (SortableOcassion oRhs)
			{
			// Orders by date only; the season name plays no part, so equal dates compare as 0.
			return m_oDateTime.compareTo ( oRhs.getDateTime() );
			} // public int compareTo (SortableOcassion oRhs)

		public CrDateTime getDateTime ()
			{
			return m_oDateTime;
			} // public CrDateTime getDateTime ()

		public String getSeason ()
			{
			return m_sSeason;
			} // public String getSeason ()

		private CrDateTime m_oDateTime;
		private String     m_sSeason;
		} // private static class SortableOcassion

	public String getStBasilId()
		{
		// Liturgy season ids used by isCurrentSeason and the liturgy switching helpers.
		return "StBasilLiturgy";
		}

	public String getStCyrilId()
		{
		return "StCyrilLiturgy";
		}

	public String getStGregoryId()
		{
		return "StGregoryLiturgy";
		}

	public boolean isOther()
		{
		return true;
		}

	/**
	 * Stored Gregorian time, possibly moved to the next midnight on the eve of a major night
	 * feast.
	 */
	private CrDateTime                     m_oActualGregorianTime;
	/**
	 * The evaluated Coptic day at start of day; the date checks compare against it.
	 */
	private CrDateTime                     m_oCopticDate;
	private SaintEvaluator                 m_oSaintEvaluator;
 	/**
 	 * Feast dates for one Resurrection year; rebuilt only when m_bRecomputeOccasionsOnNextSetTime
 	 * is set.
 	 */
 	private Occasions                      m_oOccasions; 

	/**
	 * Starts true so the first setTime builds Occasions.
	 */
	private boolean m_bRecomputeOccasionsOnNextSetTime = true;

	/**
	 * Selectable season id to its Coptic date; null until built and reset when Occasions change.
	 */
	private HashMap<String, CrDateTime>    m_oSelectableOccasions;

	/**
	 * Per-season cache of isCurrentSeason answers, replaced by setSeasonsChanged.
	 */
	private HashMap<String, Boolean>       m_oSeasonMap = new HashMap<>();

	// The delimiter identifying Coptic dates (or Coptic Date ranges) within Coptic season names
	private static final String k_sDateSeparator = ".";

	private static final String k_sPriestsOnlySeason   = "PriestsOnly";
	private static final String k_sVesperPraisesSeason = "VesperPraises";
	private static final String k_sVespersSeason = "Vespers";

	/**
	 * The one season name that skips the force-all and ignore rules in isCurrentSeason.
	 */
	private static final String DISPLAY_NON_CUSTOMARY_PRAYERS = "DisplayNonCustomaryPrayers";

	/**
	 * Lookups of seasons by name go through this helper, which is given this evaluator.
	 */
	private Reflector m_oReflector = new Reflector(this);
	}
