/*
 * Checks what the launcher's root menu shows: the grid of top-level entries with one empty slot,
 * the season box with the occasion and both calendar dates, the first-run language dialog whose
 * choice is kept, and the toast of the day's commemorations. It also checks that a paused menu
 * leaves no timer thread running. Dates are moved with AppDriver.setDate and then applied with
 * pauseAndResume, so the menu rebuilds for the new day.
 */
package com.app.copticreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@After
	public void finishAll()
	{
		AppDriver.finishAll();
	}

	@Test
	public void launcherShowsRootMenuWithSeasonBox() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		assertEquals("Coptic Reader", AppDriver.text(oMenu, R.id.content_title));
		assertEquals("Liturgies", AppDriver.text(oMenu, R.id.item0_title));
		assertEquals("Prayers", AppDriver.text(oMenu, R.id.item1_title));
		// The third slot has no entry; its icon is INVISIBLE, so it keeps its space in the row.
		assertEquals(View.INVISIBLE, oMenu.findViewById(R.id.item2_icon).getVisibility());
		assertEquals("Daily Readings", AppDriver.text(oMenu, R.id.item3_title));
		assertEquals(View.VISIBLE, oMenu.findViewById(R.id.content_row1).getVisibility());
		assertEquals(View.GONE, oMenu.findViewById(R.id.content_row2).getVisibility());

		// Easter 2026 fell on 12 April.
		AppDriver.setDate(2026, 4, 12, 10);
		// Resuming rebuilds the season box for the date just set.
		AppDriver.pauseAndResume(oMenu);
		assertEquals("Feast of the Resurrection", AppDriver.text(oMenu, R.id.season_occasion));
		assertEquals("Parmoute 4, 1742", AppDriver.text(oMenu, R.id.season_coptic_date));
		assertEquals("Sunday, April 12, 2026", AppDriver.text(oMenu, R.id.season_gregorian_date));

		// The screen is built again when the device turns; once it is paused, no season timer runs on.
		oMenu.onConfigurationChanged(oMenu.getResources().getConfiguration());
		AppDriver.pause(oMenu);
		// java.util.Timer names its threads Timer- followed by a number; each such thread gets up
		// to one second to end before it is checked.
		for (Thread oThread : Thread.getAllStackTraces().keySet())
		{
			if (oThread.getName().startsWith("Timer-"))
				oThread.join(1000);
			assertFalse(oThread.getName().startsWith("Timer-") && oThread.isAlive());
		}
	}

	@Test
	public void firstRunLanguageChoiceIsKept() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		AlertDialog oDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(oDialog.isShowing());
		// Item 1 is the Arabic choice, as the Arabic menu title shows after settling.
		shadowOf(oDialog).clickOnItem(1);
		oDialog.dismiss();
		AppDriver.settle();
		assertEquals("القداسات", AppDriver.text(oMenu, R.id.item0_title));

		ShadowDialog.reset();
		AppDriver.launch();
		// On a second launch the language dialog is not shown again; only a dialog of another kind
		// may be the latest.
		assertTrue(ShadowDialog.getLatestDialog() == null || !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
	}

	@Test
	public void feastOfTheDayShowsCommemorationsToast() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		// Koiahk 12: the Archangel Michael is commemorated on the 12th of every month.
		AppDriver.setDate(2026, 12, 21, 10);
		// Forgets older toasts so the wait below ends only on a toast from this resume.
		ShadowToast.reset();
		AppDriver.pauseAndResume(oMenu);
		AppDriver.waitFor(new Callable<Boolean>() { public Boolean call() { return ShadowToast.getLatestToast() != null; } });
		View oToast = ShadowToast.getLatestToast().getView();
		// The toast uses a custom view whose commemorations text lists the names for the day.
		assertEquals("Archangel Michael", ((TextView) oToast.findViewById(R.id.commemorations)).getText().toString());
	}
}
