package com.app.copticreader;

public class Occasions
{
	// Programming note: This class calculates all variable occasions dates.
	public final int THOOUT =1;
	/**
	 * Month numbers run 1 to 13 and are passed straight to CrDateTime.createCopticDate and
	 * compared with getMonthOfYear, so they must match that numbering.
	 */
	public final int PAOPE=2;
	public final int HATHOR=3;
	public final int KOIAHK=4;
	public final int TOBE  =5;
	public final int MESHIR=6;
	public final int PAREMHOTEP = 7;
	public final int PARMOUTE=8;
	public final int PASHONS=9;
	public final int PAONE = 10;
	public final int EPEP=11;
	public final int MESORE=12;
	/**
	 * Nesi is the short 13th month.
	 */
	public final int NESI =13;

	

	private int m_iYear;
										
	
	// ================== PUBLIC INTERFACE 
	
	
	public Occasions(CrDateTime currentDate)
	{
		// set NewYear's date
		m_iYear  = currentDate.getYear();
		
		// NEW_YEAR must be set before computeThooutSundays, which compares against it.
		NEW_YEAR  = createDate( new MonthDay(THOOUT,1));
		NEW_YEAR_NEXT_YEAR  = createDate( new MonthDay(THOOUT,1), m_iYear+1);
		
		// This needs m_iYear and NEW_YEAR and must stay after both.
		computeThooutSundays();
		
		// Nativity fast
		ANNUNCIATION = createDate( new MonthDay(PAREMHOTEP,29));
		NATIVITY_FAST_BEGIN = createDate( new MonthDay(HATHOR,16));
		KOIAHK_29 = createDate( new MonthDay(KOIAHK,29));
		
		// offset between the Gregorian day of month of Koiahk 29 and the 7th
		int iDayOfMonth = KOIAHK_29.asGregorianDate().getDayOfMonth();
		int  iDaysAfterThe7th  = iDayOfMonth  - 7;
		 
		
		
		// ------ Nativity is celebrated on the date that falls on the Gregorian 7th
		NATIVITY_CELEBRATE = KOIAHK_29.addDays( -iDaysAfterThe7th);
		if (iDaysAfterThe7th >0)
		{
			// With the feast on Koiahk 28, the Nativity period is Koiahk 28 and 29.
			NATIVITY_START = createDate(new MonthDay(KOIAHK,28));
			NATIVITY_END   = NATIVITY_START.addDays(1);
		}
		else if (iDaysAfterThe7th <0)
		{
			// With the feast on Koiahk 30, the Nativity period is Koiahk 29 and 30.
			NATIVITY_START = createDate(new MonthDay(KOIAHK,29));
			NATIVITY_END   = NATIVITY_START.addDays(1);
		}
		else
		{
			// All on the same date
			NATIVITY_START = createDate(new MonthDay(KOIAHK,29)); 
			// A separate copy, so that NATIVITY_START and NATIVITY_END are distinct objects even
			// when they hold the same day.
			NATIVITY_END   = new CrDateTime(NATIVITY_START); //  on the Koiahk 29 day
		}
			
		// --- compute day after nativity
		DAY_AFTER_NATIVITY = NATIVITY_END.addDays(1);
		// This needs NATIVITY_CELEBRATE, so it must follow the Nativity branch above.
		computeNativityParamoun();

		// Koiahk Sundays are based on the Koiahk 29 nativity
		computeKoiahkSundays();
		
		// and the Theophany
		DAY_AFTER_THEOPHANY = (THEOPHANY = createDate(new MonthDay(TOBE,11))).addDays(1);
		computeTheophanyParamoun();
		
		// find the meshir Sundays
		computeMeshirSundays();
		
		CIRCUMCISION = createDate(new MonthDay(TOBE,6));
		PRESENTATION_IN_TEMPLE = createDate(new MonthDay(MESHIR,8));
		ENTRANCE_LORD_CHRIST = createDate(new MonthDay(PASHONS,24));
		WEDDING_CANA = createDate(new MonthDay(TOBE,13));
				
		TRANSFIGURATION = createDate(new MonthDay(MESORE,13)); // transfiguration day Mesore 13
		APOSTLES_FEAST  = createDate(new MonthDay(EPEP,5));  // aposltes feasts	
		
		// cross feasts are on the Thoout 17, 18,19, consecutive
		THOOUT_FEAST_CROSS_1 = createDate(new MonthDay(THOOUT,17));
		THOOUT_FEAST_CROSS_2 = createDate(new MonthDay(THOOUT,18));
		THOOUT_FEAST_CROSS_3 = createDate(new MonthDay(THOOUT,19));
		PAREMHOTEP_FEAST_CROSS = createDate(new MonthDay(PAREMHOTEP,10));
		
		// the feasts on the 29th
		THOOUT_29 =  createDate(new MonthDay(THOOUT,29));
		PAOPE_29 =  createDate(new MonthDay(PAOPE,29));
		HATHOR_29 =  createDate(new MonthDay(HATHOR,29));
		PARMOUTE_29 =  createDate(new MonthDay(PARMOUTE,29));
		PASHONS_29 =  createDate(new MonthDay(PASHONS,29));
		PAONE_29 =  createDate(new MonthDay(PAONE,29));
		EPEP_29 =  createDate(new MonthDay(EPEP,29));
		MESORE_29 =  createDate(new MonthDay(MESORE,29));
		STMARY_FAST_BEGIN=createDate(new MonthDay(MESORE,1));
		MESORE_7=createDate(new MonthDay(MESORE,7));
		PASHONS_1=createDate(new MonthDay(PASHONS,1));
		KOIAHK_3 = createDate(new MonthDay(KOIAHK,3));
		
		// Social occasions
		TOBE_21 = createDate(new MonthDay(TOBE,21));
		MESORE_16 = createDate(new MonthDay(MESORE,16));
		PAONE_21 = createDate(new MonthDay(PAONE,21));
		PAREMHOTEP_24 = createDate(new MonthDay(PAREMHOTEP,24));
		THOOUT_2 = createDate(new MonthDay(THOOUT,2));
		MESORE_30 = createDate(new MonthDay(MESORE,30));
		PAONE_2 = createDate(new MonthDay(PAONE,2));
		PAONE_30 = createDate(new MonthDay(PAONE,30));
		
		TOBE_1 = createDate(new MonthDay(TOBE,1));
		THOOUT_15 = createDate(new MonthDay(THOOUT,15));
		PASHONS_26 = createDate(new MonthDay(PASHONS,26));
		PAOPE_30 = createDate(new MonthDay(PAOPE,30));
		PARMOUTE_30 = createDate(new MonthDay(PARMOUTE,30));
		HATHOR_8 = createDate(new MonthDay(HATHOR,8));
		HATHOR_24 = createDate(new MonthDay(HATHOR,24));
		KOIAHK_1  = createDate(new MonthDay(KOIAHK,1));
		KOIAHK_30  = createDate(new MonthDay(KOIAHK,30));
		KOIAHK_13  = createDate(new MonthDay(KOIAHK,13));
		NESI_3  = createDate(new MonthDay(NESI,3));
		NESI_5  = createDate(new MonthDay(NESI,5));
		KOIAHK_22  = createDate(new MonthDay(KOIAHK,22)); 
		
		PAONE_26  = createDate(new MonthDay(PAONE,26));
		EPEP_27   = createDate(new MonthDay(EPEP,27));
		TOBE_27   = createDate(new MonthDay(TOBE,27));
		PAONE_12  = createDate(new MonthDay(PAONE,12));
		PAOPE_10  = createDate(new MonthDay(PAOPE,10));
		// This holds the same month and day as THEOPHANY but is a separate object.
		TOBE_11   = createDate(new MonthDay(TOBE,11));
		
		
		// Best Day
		RESURRECTION = currentDate;
		DAY_AFTER_RESURRECTION = currentDate.addDays(1);
		THOMAS_SUNDAY = RESURRECTION.addDays(7); // 7 days after Easter
		// 39 days after the Sunday is a Thursday, and the feast 10 days later is the 50th day, a
		// Sunday.
		ASCENSION = RESURRECTION.addDays(39);
		PENTECOST_FEAST =  ASCENSION.addDays(10)	;
		APOSTLES_FAST_BEGIN = PENTECOST_FEAST.addDays(1);
		
		JOYOUS_SATURDAY = RESURRECTION.addDays(-1);
		GREAT_FRIDAY = RESURRECTION.addDays(-2);
		COVENANT_THURSDAY = GREAT_FRIDAY.addDays(-1);
		HOSANNA_SUNDAY = RESURRECTION.addDays(-7);
		
		LAST_FRIDAY_OF_GREAT_FAST = HOSANNA_SUNDAY.addDays(-2);
		PASCHA_BEGIN = HOSANNA_SUNDAY.addDays(1);
		LAZARUS_SATURDAY = HOSANNA_SUNDAY.addDays(-1);

		// 55 days before the Sunday is a Monday, and it is the same day as GREAT_FAST_MONDAY_1.
		GREAT_FAST_BEGIN = RESURRECTION.addDays(-55);
		// Two weeks earlier is also a Monday. The Jonah fast covers that Monday to Wednesday, and
		// its passover falls on the Thursday.
		JONAH_FAST_BEGIN = GREAT_FAST_BEGIN.addDays(-14);
		JONAH_FAST_END  = JONAH_FAST_BEGIN.addDays(2);
		JONAH_PASSOVER = JONAH_FAST_END.addDays(1);
		
		
		GREAT_FAST_SUNDAY_6 = HOSANNA_SUNDAY.addWeeks(-1);
		GREAT_FAST_SUNDAY_5 = HOSANNA_SUNDAY.addWeeks(-2);
		GREAT_FAST_SUNDAY_4 = HOSANNA_SUNDAY.addWeeks(-3);
		GREAT_FAST_SUNDAY_3 = HOSANNA_SUNDAY.addWeeks(-4);
		GREAT_FAST_SUNDAY_2 = HOSANNA_SUNDAY.addWeeks(-5);
		GREAT_FAST_SUNDAY_1 = HOSANNA_SUNDAY.addWeeks(-6);
		// Seven weeks before Hosanna Sunday is 56 days before the Resurrection, the Sunday just
		// before GREAT_FAST_BEGIN.
		GREAT_FAST_SUNDAY_0 = HOSANNA_SUNDAY.addWeeks(-7);
		
		GREAT_FAST_SATURDAY_0 = GREAT_FAST_SUNDAY_0.addDays(-1);
		GREAT_FAST_MONDAY_1 = GREAT_FAST_SUNDAY_0.addDays(1);
		GREAT_FAST_MONDAY_2 = GREAT_FAST_SUNDAY_1.addDays(1);
		GREAT_FAST_MONDAY_3 = GREAT_FAST_SUNDAY_2.addDays(1);
		GREAT_FAST_MONDAY_4 = GREAT_FAST_SUNDAY_3.addDays(1);
		GREAT_FAST_MONDAY_5 = GREAT_FAST_SUNDAY_4.addDays(1);
		GREAT_FAST_MONDAY_6 = GREAT_FAST_SUNDAY_5.addDays(1);
		GREAT_FAST_MONDAY_7 = GREAT_FAST_SUNDAY_6.addDays(1);
		
		PENTECOST_SUNDAY_2 = THOMAS_SUNDAY.addWeeks(1);
		PENTECOST_SUNDAY_3 = THOMAS_SUNDAY.addWeeks(2);
		PENTECOST_SUNDAY_4 = THOMAS_SUNDAY.addWeeks(3);
		PENTECOST_SUNDAY_5 = THOMAS_SUNDAY.addWeeks(4);
		PENTECOST_SUNDAY_6 = THOMAS_SUNDAY.addWeeks(5);
		
		// Thomas Sunday serves as the first Pentecost Sunday, so each Monday N follows Sunday N-1.
		PENTECOST_MONDAY_2 = THOMAS_SUNDAY.addDays(1);
		PENTECOST_MONDAY_3 = PENTECOST_SUNDAY_2.addDays(1);
		PENTECOST_MONDAY_4 = PENTECOST_SUNDAY_3.addDays(1);
		PENTECOST_MONDAY_5 = PENTECOST_SUNDAY_4.addDays(1);
		PENTECOST_MONDAY_6 = PENTECOST_SUNDAY_5.addDays(1);
		PENTECOST_MONDAY_7 = PENTECOST_SUNDAY_6.addDays(1);
		
		


	}
	
	/** 
	 * creates a date for the year that was set as a data member
	 * @param md
	 * @return
	 */
	private CrDateTime createDate(MonthDay md)
	{
		// Fixed-date occasions all use the year read from the constructor's date.
		return createDate(md, m_iYear);
	}
	

	
	// ================= Occasions of liturgical calendar
	public CrDateTime NEW_YEAR;
	public CrDateTime NEW_YEAR_NEXT_YEAR;
	
	public CrDateTime ANNUNCIATION;
	
	// ---- Nativity dates
	public CrDateTime NATIVITY_FAST_BEGIN;
	
	public CrDateTime KOIAHK_29;
	public CrDateTime NATIVITY_CELEBRATE;
	public CrDateTime NATIVITY_START;
	public CrDateTime NATIVITY_END;
	
	public CrDateTime DAY_AFTER_NATIVITY;
	
	public CrDateTime THEOPHANY;
	public CrDateTime DAY_AFTER_THEOPHANY;
	
	public CrDateTime CIRCUMCISION;
	public CrDateTime PRESENTATION_IN_TEMPLE;
	public CrDateTime ENTRANCE_LORD_CHRIST;
	public CrDateTime WEDDING_CANA;   
	public CrDateTime TRANSFIGURATION;
	public CrDateTime APOSTLES_FEAST;
	public CrDateTime THOOUT_FEAST_CROSS_1;
	public CrDateTime THOOUT_FEAST_CROSS_2;
	public CrDateTime THOOUT_FEAST_CROSS_3;
	public CrDateTime PAREMHOTEP_FEAST_CROSS;
	
	// Koiahk Sundays, adjusted by the weekday of Koiahk 29
	public CrDateTime FIRST_SUNDAY_OF_KOIAHK;
	public CrDateTime SECOND_SUNDAY_OF_KOIAHK;
	public CrDateTime THIRD_SUNDAY_OF_KOIAHK;
	public CrDateTime FOURTH_SUNDAY_OF_KOIAHK;
	
	// The Paramoun Dates for the Nativity
	public CrDateTime NATIVITY_PARAMOUN_START;
	public CrDateTime NATIVITY_PARAMOUN_END;
	
	// the Paramoun dates for the Theophany
	public CrDateTime THEOPHANY_PARAMOUN_START;
	public CrDateTime THEOPHANY_PARAMOUN_END;
	
	// feasts on the 29th of the month
	public CrDateTime THOOUT_29;   	// 29/1
	public CrDateTime PAOPE_29;     // 29/2 
	public CrDateTime HATHOR_29;    // 29/3
	public CrDateTime PARMOUTE_29;  // 29/8
	public CrDateTime PASHONS_29;   // 29/9
	public CrDateTime PAONE_29;  	 // 29/10
	public CrDateTime EPEP_29;    	 // 29/11
	public CrDateTime MESORE_29;    // 29/12
	public CrDateTime STMARY_FAST_BEGIN; // 1/12
	public CrDateTime MESORE_7;    // 7/12
	public CrDateTime PASHONS_1;
	public CrDateTime KOIAHK_3;
	public CrDateTime TOBE_21;
	public CrDateTime MESORE_16;
	public CrDateTime PAONE_21;
	public CrDateTime PAREMHOTEP_24;
	public CrDateTime THOOUT_2;
	public CrDateTime MESORE_30;
	public CrDateTime PAONE_2;
	public CrDateTime PAONE_30;
	public CrDateTime TOBE_1;
	public CrDateTime THOOUT_15;
	public CrDateTime PASHONS_26;
	public CrDateTime PAOPE_30;
	public CrDateTime PARMOUTE_30;
	public CrDateTime HATHOR_8;
	public CrDateTime HATHOR_24;
	public CrDateTime KOIAHK_1;
	public CrDateTime KOIAHK_30;
	public CrDateTime KOIAHK_13;
	public CrDateTime NESI_3;
	public CrDateTime NESI_5;
	public CrDateTime KOIAHK_22;
	
	public CrDateTime PAONE_26;
	public CrDateTime EPEP_27;     // 27 Epep
	public CrDateTime TOBE_27;
	public CrDateTime PAONE_12;
	public CrDateTime PAOPE_10;
	public CrDateTime TOBE_11;
	
	// Thoout Sundays, shifted a week when Thoout 1 is a Sunday
	public CrDateTime FIRST_SUNDAY_OF_THOOUT;
	public CrDateTime SECOND_SUNDAY_OF_THOOUT;
	public CrDateTime THIRD_SUNDAY_OF_THOOUT;
	public CrDateTime FOURTH_SUNDAY_OF_THOOUT;

	// Meshir Sundays are derived from the 5th Tobe Sunday and the 1st Meshir Sunday
	public CrDateTime FIRST_SUNDAY_OF_MESHIR;
	public CrDateTime SECOND_SUNDAY_OF_MESHIR;
	public CrDateTime THIRD_SUNDAY_OF_MESHIR;
	public CrDateTime FOURTH_SUNDAY_OF_MESHIR;

	// Feasts related to the Best Day
	
	public CrDateTime RESURRECTION;
	public CrDateTime DAY_AFTER_RESURRECTION;
	public CrDateTime THOMAS_SUNDAY;
	public CrDateTime ASCENSION;
	public CrDateTime PENTECOST_FEAST;
	public CrDateTime APOSTLES_FAST_BEGIN;
	
	public CrDateTime JOYOUS_SATURDAY; // Saturday before the resurrection 
	public CrDateTime GREAT_FRIDAY;
	public CrDateTime COVENANT_THURSDAY;
	public CrDateTime HOSANNA_SUNDAY;
	public CrDateTime LAST_FRIDAY_OF_GREAT_FAST;
	public CrDateTime PASCHA_BEGIN;
	public CrDateTime LAZARUS_SATURDAY;
	
	public CrDateTime GREAT_FAST_BEGIN;
	public CrDateTime JONAH_FAST_BEGIN;
	public CrDateTime JONAH_FAST_END;
	public CrDateTime JONAH_PASSOVER;
	
	// Sundays of the great fast Lent
	public CrDateTime GREAT_FAST_SUNDAY_6;
	public CrDateTime GREAT_FAST_SUNDAY_5;
	public CrDateTime GREAT_FAST_SUNDAY_4;
	public CrDateTime GREAT_FAST_SUNDAY_3;
	public CrDateTime GREAT_FAST_SUNDAY_2;
	public CrDateTime GREAT_FAST_SUNDAY_1;
	public CrDateTime GREAT_FAST_SUNDAY_0;
	
	public CrDateTime GREAT_FAST_SATURDAY_0;
	public CrDateTime GREAT_FAST_MONDAY_1;
	public CrDateTime GREAT_FAST_MONDAY_2;
	public CrDateTime GREAT_FAST_MONDAY_3;
	public CrDateTime GREAT_FAST_MONDAY_4;
	public CrDateTime GREAT_FAST_MONDAY_5;
	public CrDateTime GREAT_FAST_MONDAY_6;
	public CrDateTime GREAT_FAST_MONDAY_7;
	
	// Sundays of the Pentecost period
	public CrDateTime PENTECOST_SUNDAY_2;
	public CrDateTime PENTECOST_SUNDAY_3;
	public CrDateTime PENTECOST_SUNDAY_4;
	public CrDateTime PENTECOST_SUNDAY_5;
	public CrDateTime PENTECOST_SUNDAY_6;
	
	// Mondays of the Pentecost period
	public CrDateTime PENTECOST_MONDAY_2;
	public CrDateTime PENTECOST_MONDAY_3;
	public CrDateTime PENTECOST_MONDAY_4;
	public CrDateTime PENTECOST_MONDAY_5;
	public CrDateTime PENTECOST_MONDAY_6;
	public CrDateTime PENTECOST_MONDAY_7;

	
	
	
	// =================================== PRIVATE 
	
	/**
	 * private utility to create a date
	 * 
	 * @param md
	 * @param iYear
	 * @return
	 */
	private CrDateTime createDate(MonthDay md, int iYear)
	{
		// The month and day are Coptic values, and the year is passed through unchanged.
		return CrDateTime.createCopticDate(iYear, md.m_iMonth, md.m_iDay);	
	}
	
	/**
	 * the paramoun ends the day before the feast
	 */
	private CrDateTime computeParamounEnd(CrDateTime paramounEnd)
	{
		// The paramoun ends the day before the feast. A feast on Monday therefore gives a Sunday
		// end.
		CrDateTime paramounDate = paramounEnd.addDays(-1);
		
		return paramounDate;
	} 
	
	/**
	 * moves a paramoun start that falls on a weekend back to Friday
	 */
	private CrDateTime computeParamounStart(CrDateTime  paramounStart)
	{
		// A start on Saturday or Sunday is moved back to Friday, so a Sunday end yields a
		// three-day paramoun from Friday to Sunday. Any other weekday is left unchanged.
		CrDateTime paramounDate = paramounStart;
		
		// take care of paramounStart on Sunday
		if (paramounStart.getDayOfWeek() == CrDateTime.SUNDAY)
		{
			paramounDate = paramounStart.addDays(-2);
		}
		else if (paramounStart.getDayOfWeek() == CrDateTime.SATURDAY)
		{
			paramounDate = paramounStart.addDays(-1);
		}
		return paramounDate;
	}
	
	
	/**
	 * computes the Nativity's Paramoun start and end
	 *
	 */
	private void computeNativityParamoun()
	{
		CrDateTime nativityPramounEnd  = computeParamounEnd(NATIVITY_CELEBRATE);
		// The start is derived from the end, so a one-day paramoun results unless the end falls on
		// a weekend.
		CrDateTime nativityPramounStart= computeParamounStart(nativityPramounEnd);
		
		NATIVITY_PARAMOUN_START = nativityPramounStart;
		NATIVITY_PARAMOUN_END = nativityPramounEnd;
	}
	

	/**
	 * computes the Theophany's Paramoun start and end
	 *
	 */
	private void computeTheophanyParamoun()
	{
		CrDateTime theophanyPramounEnd  = computeParamounEnd(THEOPHANY);
		CrDateTime theophanyPramounStart= computeParamounStart(theophanyPramounEnd); 
		
		THEOPHANY_PARAMOUN_START = theophanyPramounStart;
		THEOPHANY_PARAMOUN_END   = theophanyPramounEnd;
	}

	
	// Inner static class
	private static class MonthDay
	{
		public MonthDay(int iMonth, int iDay)
		{
			m_iMonth = iMonth;
			m_iDay   = iDay;
		}
		public int m_iMonth;
		public int m_iDay;
	}
	
	/**
	 * returns the Nth Sunday in a Coptic Month
	 * @param iMonth
	 * @param iNth
	 * @return
	 */
	public CrDateTime getNthSundayOfMonth(int iMonth, int iNth)
	{
		// The 1st of the month counts as the first Sunday when it is a Sunday, which gives an
		// offset of 0.
		CrDateTime dtDate = createDate(new MonthDay(iMonth,1));
		int iDaysInFirstWeek = 0;
		// This is the number of days forward from the 1st to the next Sunday. For example, a
		// Wednesday 1st gives 4, so the first Sunday is the 5th.
		if (dtDate.getDayOfWeek() == CrDateTime.MONDAY)
			iDaysInFirstWeek = 6;
		else if (dtDate.getDayOfWeek() == CrDateTime.TUESDAY)
			iDaysInFirstWeek = 5;
		else if (dtDate.getDayOfWeek() == CrDateTime.WEDNESDAY)
			iDaysInFirstWeek = 4;
		else if (dtDate.getDayOfWeek() == CrDateTime.THURSDAY)
			iDaysInFirstWeek = 3;
		else if (dtDate.getDayOfWeek() == CrDateTime.FRIDAY)
			iDaysInFirstWeek = 2;
		else if (dtDate.getDayOfWeek() == CrDateTime.SATURDAY)
			iDaysInFirstWeek = 1;
		else
			iDaysInFirstWeek = 0;
		dtDate = dtDate.addDays(iDaysInFirstWeek);
		// Nothing limits iNth to the month. A large iNth spills into the following month, which
		// callers detect by checking the month of the result.
		dtDate =   dtDate.addWeeks(iNth-1); // starting with zeroth week
		return dtDate;
	}
	
	/**
	 * computes the thoout Sundays, which are the starting Sundays
	 */
	private void computeThooutSundays()
	{
		// First Sunday of thoout is a bit complex
		FIRST_SUNDAY_OF_THOOUT = getNthSundayOfMonth (THOOUT, 1);
		
		// A day-of-month match is only possible when Thoout 1 is itself a Sunday, because
		// getNthSundayOfMonth returns the 1st in that case.
		if (FIRST_SUNDAY_OF_THOOUT.getDayOfMonth() == NEW_YEAR.getDayOfMonth())
		{
			// if 1st of thout is a Sunday, then 2nd Sunday is thout Sunday
			FIRST_SUNDAY_OF_THOOUT = FIRST_SUNDAY_OF_THOOUT.addWeeks(1); 
		}
		
		// The later Thoout Sundays follow the first one at weekly steps, so they inherit its
		// one-week shift.
		SECOND_SUNDAY_OF_THOOUT = FIRST_SUNDAY_OF_THOOUT.addWeeks(1);
		THIRD_SUNDAY_OF_THOOUT  = FIRST_SUNDAY_OF_THOOUT.addWeeks(2);
		FOURTH_SUNDAY_OF_THOOUT = FIRST_SUNDAY_OF_THOOUT.addWeeks(3);
	}
	
	/**
	 * computes the Meshir Sundays
	 */
	private void computeMeshirSundays()
	{ 
		// a 5th Sunday in Tobe becomes the first Meshir Sunday
		CrDateTime dtTobe5     = getNthSundayOfMonth(TOBE,5);	
		CrDateTime dtMeshir1st = getNthSundayOfMonth(MESHIR,1);	
		
		FIRST_SUNDAY_OF_MESHIR = dtMeshir1st;
		// When Tobe has five Sundays, its fifth one replaces Meshir's first, and all four Meshir
		// Sundays shift one week earlier.
		if (dtTobe5.getMonthOfYear() == TOBE)
			FIRST_SUNDAY_OF_MESHIR = dtTobe5;
		
		SECOND_SUNDAY_OF_MESHIR = FIRST_SUNDAY_OF_MESHIR.addWeeks(1);
		THIRD_SUNDAY_OF_MESHIR  = FIRST_SUNDAY_OF_MESHIR.addWeeks(2);
		FOURTH_SUNDAY_OF_MESHIR = FIRST_SUNDAY_OF_MESHIR.addWeeks(3);
	}
	
	/**
	 * computes the Koiahk Sundays
	 */
	private void computeKoiahkSundays()
	{
		// The first Sunday of Koiahk is the base for all four Koiahk Sundays.
		FIRST_SUNDAY_OF_KOIAHK = getNthSundayOfMonth(KOIAHK,1);
		
			// if koiahk 29 is a Monday, go back 1 week
		if (KOIAHK_29.getDayOfWeek() == CrDateTime.MONDAY)
			FIRST_SUNDAY_OF_KOIAHK = FIRST_SUNDAY_OF_KOIAHK.addWeeks(-1);

		SECOND_SUNDAY_OF_KOIAHK = FIRST_SUNDAY_OF_KOIAHK.addWeeks(1);
		THIRD_SUNDAY_OF_KOIAHK  = FIRST_SUNDAY_OF_KOIAHK.addWeeks(2);
		FOURTH_SUNDAY_OF_KOIAHK = FIRST_SUNDAY_OF_KOIAHK.addWeeks(3);
	}
}
