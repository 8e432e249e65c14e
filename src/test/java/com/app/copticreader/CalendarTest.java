/*
 * Robolectric tests of the calendar. Most of them start at the menu and tap the season bar to open
 * the occasion list. They then choose an occasion or a date and time, and check the menu's season
 * box after pausing and resuming it. The other tests set a date through AppDriver.setDate and
 * query SeasonEvaluator directly. AppDriver.setDate takes months from 1, while the DatePicker
 * calls take them from 0.
 */
package com.app.copticreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest
{
	@After
	public void finishAll()
	{
		// Runs after each test, so activity controllers from one test do not carry over into the
		// next.
		AppDriver.finishAll();
	}

	private static OccasionListActivity openCalendar(DocumentMenuActivity oMenu) throws Exception
	{
		// Tapping the season bar makes the menu start an activity. startNext fails unless that
		// activity is OccasionListActivity.
		AppDriver.click(oMenu, R.id.season_bar);
		return AppDriver.startNext(oMenu, OccasionListActivity.class);
	}

	@Test
	public void choosingAnOccasionShowsItInTheSeasonBox() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		OccasionListActivity oCalendar = openCalendar(oMenu);
		ListView oList = oCalendar.getListView();
		// The first two rows are fixed entries that come before the occasions.
		assertEquals("Live", AppDriver.rowText(oList, 0));
		assertEquals("Select Date/Time", AppDriver.rowText(oList, 1));

		AppDriver.clickRow(oList, "Feast of the Resurrection");
		// Choosing a row finishes the list, returning to the menu.
		assertTrue(oCalendar.isFinishing());
		// The menu's labels are checked only after a pause and resume, as when the user comes back
		// from the list.
		AppDriver.pauseAndResume(oMenu);
		assertEquals("Selected Season", AppDriver.text(oMenu, R.id.season_title));
		assertEquals("Feast of the Resurrection", AppDriver.text(oMenu, R.id.season_occasion));

		// Live goes back to the clock.
		AppDriver.clickRow(openCalendar(oMenu).getListView(), "Live");
		AppDriver.pauseAndResume(oMenu);
		assertEquals("Season of the Church", AppDriver.text(oMenu, R.id.season_title));
		// The live date comes from the current clock, so the expected text is built from a fresh
		// CrDateTime.
		assertEquals(new CrDateTime().toGregorianWithDayOfWeekString(), AppDriver.text(oMenu, R.id.season_gregorian_date));
	}

	@Test
	public void pickingADateAndTimeShowsThatDay() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		OccasionListActivity oCalendar = openCalendar(oMenu);
		AppDriver.clickRow(oCalendar.getListView(), "Select Date/Time");
		// The picker is the newest dialog shown. Month 0 passed to updateDate is January, so the
		// date is January 7, 2026.
		Dialog oPicker = ShadowDialog.getLatestDialog();
		((DatePicker) oPicker.findViewById(R.id.date_picker)).updateDate(2026, 0, 7);
		((TimePicker) oPicker.findViewById(R.id.time_picker)).setHour(10);
		// OK hands the pickers' values to the listener and closes the dialog.
		oPicker.findViewById(R.id.dateSliderOkButton).performClick();
		assertTrue(oCalendar.isFinishing());
		AppDriver.pauseAndResume(oMenu);
		assertEquals("Feast of the Nativity", AppDriver.text(oMenu, R.id.season_occasion));
		assertEquals("Wednesday, January 7, 2026", AppDriver.text(oMenu, R.id.season_gregorian_date));

		// After the day transition time (18:00) the next Coptic day's prayers apply.
		oCalendar = openCalendar(oMenu);
		AppDriver.clickRow(oCalendar.getListView(), "Select Date/Time");
		oPicker = ShadowDialog.getLatestDialog();
		((DatePicker) oPicker.findViewById(R.id.date_picker)).updateDate(2026, 7, 1);
		((TimePicker) oPicker.findViewById(R.id.time_picker)).setHour(19);
		// Month 7 counts from 0, so this is 1 August 2026 at 19:00, after the transition. The
		// Gregorian date stays August 1 while the Coptic date moves on.
		oPicker.findViewById(R.id.dateSliderOkButton).performClick();
		AppDriver.pauseAndResume(oMenu);
		assertEquals("(Epep 26, 1742)", AppDriver.text(oMenu, R.id.season_coptic_date));
		assertEquals("Saturday, August 1, 2026", AppDriver.text(oMenu, R.id.season_gregorian_date));
	}

	@Test
	public void occasionsOfTheYearInDateOrder() throws Exception
	{
		AppDriver.launch();
		// setDate subtracts 1 from the month, so 8 is August.
		AppDriver.setDate(2026, 8, 1, 10);
		SeasonEvaluator oEvaluator = Globals.Instance().getSeasonEvaluator();
		// The occasions run through one Coptic year, from its new year to AssumptionStMary.
		ArrayList<String> oOccasions = oEvaluator.getSelectableOccasions();
		assertEquals("CopticNewYear", oOccasions.get(0));
		assertTrue(oOccasions.indexOf("Nativity") < oOccasions.indexOf("Theophany"));
		assertTrue(oOccasions.indexOf("HosannaSunday") < oOccasions.indexOf("Resurrection"));
		assertEquals("AssumptionStMary", oOccasions.get(oOccasions.size() - 1));
		assertEquals("April 12, 2026 - Parmoute 4, 1742", oEvaluator.getDateOfOcassion("Resurrection"));

		// The next Coptic year has its own dates: Easter 2027 fell on 2 May.
		AppDriver.setDate(2026, 10, 1, 10);
		// The list is fetched again after the date moves to October 2026, which falls in Coptic
		// year 1743, before the date of Resurrection is read.
		oEvaluator.getSelectableOccasions();
		assertEquals("May 2, 2027 - Parmoute 24, 1743", oEvaluator.getDateOfOcassion("Resurrection"));
	}

	@Test
	public void dayTransitionMovesToTheNextCopticDay() throws Exception
	{
		AppDriver.launch();
		SeasonEvaluator oEvaluator = Globals.Instance().getSeasonEvaluator();
		AppDriver.setDate(2026, 8, 1, 17);
		// At 17:00 the Coptic day is still the one before the 19:00 case below.
		assertEquals("Epep.25", oEvaluator.getCopticDateAsSeason());
		AppDriver.setDate(2026, 8, 1, 19);
		assertEquals("Epep.26", oEvaluator.getCopticDateAsSeason());

		// On the eve of a major night feast the feast begins at 13:00.
		AppDriver.setDate(2026, 4, 11, 14);
		// 11 April 2026 is the eve of 12 April, the Resurrection on Parmoute 4 shown above. So by
		// 14:00 the day is already Parmoute.4 and Resurrection applies.
		assertEquals("Parmoute.4", oEvaluator.getCopticDateAsSeason());
		assertTrue(oEvaluator.isResurrection());
	}
}
