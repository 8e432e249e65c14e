/*
 * Wraps a Joda DateTime for calendar work in the Gregorian, Julian and Coptic chronologies. Every
 * add, with and as method copies the object and replaces the copy's DateTime, so the receiver is
 * never changed. The static factories return null for invalid fields. The Easter computus works in
 * the Julian calendar and hands back a Coptic view of the same instant. Formatting follows the
 * application language in the user options and switches to Arabic-Indic digits for any non-English
 * language.
 */
package com.app.copticreader;

import com.app.copticreader.tags.Language;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.Period;
import org.joda.time.chrono.CopticChronology;
import org.joda.time.chrono.GregorianChronology;
import org.joda.time.chrono.JulianChronology;
import org.joda.time.format.DateTimeFormat;

public class CrDateTime
{
	private DateTime m_oDateTime;

	/**
	 * These match Joda's ISO day numbering returned by getDayOfWeek, from Monday = 1 to Sunday =
	 * 7.
	 */
	public static int MONDAY = 1;
	public static int TUESDAY = 2;
	public static int WEDNESDAY = 3;
	public static int THURSDAY = 4;
	public static int FRIDAY = 5;
	public static int SATURDAY = 6;
	public static int SUNDAY = 7;

	private enum Type
	{
		GREGORIAN,
		COPTIC,
		JULIAN
	}

	public static CrDateTime getResurrectionSunday(int iYear)
	{
		// Julian calendar Easter computus

		int a = iYear % 19;
		// For 2024: a = 10, d = 205 % 30 = 25, f = 25 - (506 + 2024 + 25) % 7 = 25 - 0 = 25, month
		// = 65 / 44 + 3 = 4, and day = 25 + 28 - 31 = 22. That gives Julian 22 April, which is
		// Gregorian 5 May.
		int d = (19 * a + 15) % 30;
		int f = d - (iYear / 4 + iYear + d) % 7;

		int month = (f + 40) / 44 + 3;
		// The day is counted from 28 March. For month 3, month / 4 is 0 and the day is f + 28. For
		// month 4, the 31 days of March are taken off.
		int day = f + 28 - month / 4 * 31;

		return createJulianDate(iYear, month, day).asCopticDate();
	}

	public CrDateTime()
	{
		m_oDateTime = new DateTime(); // Current date and time
	}

	public CrDateTime(CrDateTime oDateTime)
	{
		m_oDateTime = new DateTime(oDateTime.m_oDateTime);
	}

	public CrDateTime(Calendar oCalendar)
	{
		m_oDateTime = new DateTime(oCalendar);
	}

	public CrDateTime(int iYear, int iMonth, int iDay, Type eType)
	{
		Chronology oChronology;
		if(eType == Type.COPTIC)
			oChronology = CopticChronology.getInstance();
		else if(eType == Type.GREGORIAN)
			oChronology = GregorianChronology.getInstance();
		else
			oChronology = JulianChronology.getInstance();

		// IllegalFieldValueException is a subclass of IllegalArgumentException, so an invalid date
		// such as day 30 of month 2 is caught here first. It is retried at 3:00 and fails again
		// from inside the catch, and the factories below turn that failure into null.
		try
		{
			m_oDateTime = new DateTime(iYear, iMonth, iDay, 0, 0, oChronology);
		}
		catch(IllegalArgumentException e)
		{
			// Midnight may not exist in the local time zone on this day, so use 3:00 instead
			m_oDateTime = new DateTime(iYear, iMonth, iDay, 3, 0, oChronology);
		}
	}

	/**
	 * Uses the Gregorian chronology in the default time zone, whereas the no-argument constructor
	 * uses Joda's default ISO chronology.
	 */
	public CrDateTime(long millisecondsSinceEpoch) {
		m_oDateTime = new DateTime(millisecondsSinceEpoch, GregorianChronology.getInstance());
	}

	public long getMillis() { return m_oDateTime.getMillis(); }
	public int getYear() { return m_oDateTime.getYear(); }
	public int getDayOfMonth() { return m_oDateTime.getDayOfMonth(); }
	public int getDayOfWeek() { return m_oDateTime.getDayOfWeek(); }
	public int getMonthOfYear() { return m_oDateTime.getMonthOfYear(); }
	public int getHourOfDay() { return m_oDateTime.getHourOfDay(); }
	public int getMinuteOfHour() { return m_oDateTime.getMinuteOfHour(); }

	public boolean isAfter(CrDateTime a) { return compareTo(a) > 0; }
	public boolean isBefore(CrDateTime a) { return compareTo(a) < 0; }
	public boolean isEqual(CrDateTime a) { return compareTo(a) == 0; }
	/**
	 * Compares instants only, so a Coptic view and a Gregorian view of the same moment are equal.
	 */
	public int compareTo(CrDateTime a) { return m_oDateTime.compareTo(a.m_oDateTime); }

	/**
	 * For any non-English application language, each ASCII digit is replaced by the Arabic-Indic
	 * digit of the same value, so '7' becomes U+0667. All other characters pass through unchanged.
	 */
	private String convertLocaleDate(String sResult)
	{
		if(Globals.Instance().getUserOptions().getApplicationLanguage() == Language.Type.ENGLISH)
			return sResult;

		int iLength = sResult.length();
		char[] oChars = new char[iLength];
		sResult.getChars(0, iLength, oChars, 0);

		for(int i = 0; i < iLength; i++)
		{
			switch(oChars[i])
			{
				case '0':
					oChars[i] = (char)0x0660; // ٠
					break;
				case '1':
					oChars[i] = (char)0x0661; // ١
					break;
				case '2':
					oChars[i] = (char)0x0662; // ٢
					break;
				case '3':
					oChars[i] = (char)0x0663; // ٣
					break;
				case '4':
					oChars[i] = (char)0x0664; // ٤
					break;
				case '5':
					oChars[i] = (char)0x0665; // ٥
					break;
				case '6':
					oChars[i] = (char)0x0666; // ٦
					break;
				case '7':
					oChars[i] = (char)0x0667; // ٧
					break;
				case '8':
					oChars[i] = (char)0x0668; // ٨
					break;
				case '9':
					oChars[i] = (char)0x0669; // ٩
					break;
			}
		}

		return new String(oChars);
	}

	public String toGregorianString(boolean bLongDateFormat)
	{
		Locale oLocale = CopticReader.Instance().getLocale();
		// In Joda style codes the first letter is for the date and the second is for the time. LS
		// gives a long date with a short time, and L- gives a long date with no time. The fields
		// come from the chronology this object already holds; no conversion is done here.
		String sStyle = bLongDateFormat ? "LS" : "L-";
		String sPattern = DateTimeFormat.patternForStyle(sStyle, oLocale);
		String sResult = m_oDateTime.toString(DateTimeFormat.forPattern(sPattern).withLocale(oLocale));
		return convertLocaleDate(sResult);
	}

	public String toGregorianWithDayOfWeekString()
	{
		Locale oLocale = CopticReader.Instance().getLocale();
		// F- is the full date style, which includes the weekday name, with no time.
		String sStyle = "F-";
		String sPattern = DateTimeFormat.patternForStyle(sStyle, oLocale);
		String sResult = m_oDateTime.toString(DateTimeFormat.forPattern(sPattern).withLocale(oLocale));
		return convertLocaleDate(sResult);
	}

	public CrDateTime addHours(int iHours)
	{
		CrDateTime ret = new CrDateTime(this);
		// Adds exact elapsed hours. addDays, by contrast, adds calendar days and keeps the
		// wall-clock time across daylight-saving changes.
		ret.m_oDateTime = ret.m_oDateTime.plus(Period.hours(iHours));
		return ret;
	}

	public CrDateTime addDays(int iDays)
	{
		CrDateTime ret = new CrDateTime(this);
		ret.m_oDateTime = ret.m_oDateTime.plus(Period.days(iDays));
		return ret;
	}

	public CrDateTime addWeeks(int iWeeks)
	{
		CrDateTime ret = new CrDateTime(this);
		ret.m_oDateTime = ret.m_oDateTime.plus(Period.weeks(iWeeks));
		return ret;
	}

	public CrDateTime addYears(int iYears)
	{
		CrDateTime ret = new CrDateTime(this);
		ret.m_oDateTime = ret.m_oDateTime.plus(Period.years(iYears));
		return ret;
	}

	public CrDateTime asCopticDate()
	{
		CrDateTime ret = new CrDateTime(this);
		ret.m_oDateTime = ret.m_oDateTime.withChronology(CopticChronology.getInstance());
		return ret;
	}

	public CrDateTime asGregorianDate()
	{
		CrDateTime ret = new CrDateTime(this);
		ret.m_oDateTime = ret.m_oDateTime.withChronology(GregorianChronology.getInstance());
		return ret;
	}

	public CrDateTime withTimeAtStartOfDay()
	{
		CrDateTime ret = new CrDateTime(this);
		// If midnight does not exist on that day in the zone, Joda picks the first valid time of
		// the day.
		ret.m_oDateTime = ret.m_oDateTime.withTimeAtStartOfDay();
		return ret;
	}

	public CrDateTime withTime(int iHour, int iMinute)
	{
		CrDateTime ret = new CrDateTime(this);
		ret.m_oDateTime = ret.m_oDateTime.withTime(iHour, iMinute, 0, 0);
		return ret;
	}

	public static int daysBetween(CrDateTime a, CrDateTime b)
	{
		// Counts whole days from a to b. The result is negative when b is earlier, and a partial
		// day is dropped.
		return Days.daysBetween(a.m_oDateTime, b.m_oDateTime).getDays();
	}

	/**
	 * Returns null when the fields do not form a valid Coptic date, for example day 31 in any
	 * month.
	 */
	public static CrDateTime createCopticDate(int year, int month, int day)
	{
		try
		{
			return new CrDateTime(year, month, day, Type.COPTIC);
		}
		catch(IllegalFieldValueException e)
		{
			return null;
		}
	}

	/**
	 * Returns null when the fields do not form a valid Julian date, as the constructor rethrows
	 * from its catch.
	 */
	public static CrDateTime createJulianDate(int year, int month, int day)
	{
		try
		{
			return new CrDateTime(year, month, day, Type.JULIAN);
		}
		catch(IllegalFieldValueException e)
		{
			return null;
		}
	}
}
