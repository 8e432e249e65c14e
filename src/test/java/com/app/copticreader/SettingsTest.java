/*
 * Drives the settings screen, ViewOptionsActivity, and checks both the stored options and their
 * effect on rendered documents and menus. Each test opens settings through the Settings row of the
 * root menu's sliding menu. Stored values are read back through a new UserOptions rather than the
 * instance in Globals. Row labels carry the current value in brackets, so a label passed to
 * clickRow or choose must match the state before the change.
 */
package com.app.copticreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.app.copticreader.tags.Language;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	@After
	public void finishAll()
	{
		AppDriver.finishAll();
	}

	/**
	 * Builds the root menu's sliding menu, taps its Settings row and returns the settings activity
	 * that tap started.
	 */
	private static ViewOptionsActivity openSettings(DocumentMenuActivity oMenu) throws Exception
	{
		oMenu.onPrepareOptionsMenu(null);
		AppDriver.clickRow(AppDriver.menuList(oMenu, R.id.fragment_menu_frame_left), "Settings");
		return AppDriver.startNext(oMenu, ViewOptionsActivity.class);
	}

	/** Taps the option's row, then the choice in the dialog it opens. */
	private static void choose(ViewOptionsActivity oSettings, String sOption, String sChoice)
	{
		AppDriver.clickRow(oSettings.getListView(), sOption);
		AlertDialog oDialog = ShadowAlertDialog.getLatestAlertDialog();
		// The choice is found by its text among the dialog's items, so the string must match an
		// item exactly.
		shadowOf(oDialog).clickOnItem(Arrays.asList(shadowOf(oDialog).getItems()).indexOf(sChoice));
		oDialog.dismiss();
	}

	private static UserOptions options()
	{
		return Globals.Instance().getUserOptions();
	}

	@Test
	public void languagePresentationAndTheme() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		ViewOptionsActivity oSettings = openSettings(oMenu);
		ListView oList = oSettings.getListView();
		assertEquals("Language", AppDriver.rowText(oList, 0));
		assertEquals("Application Language [English]", AppDriver.rowText(oList, 1));

		choose(oSettings, "Document Theme [Book]", "Low Light");
		assertEquals("Low Light", new UserOptions().getTheme());
		// The Low Light theme renders the page on a black background.
		assertTrue(AppDriver.html(AppDriver.openDocument(oMenu, "prayers/Morning Prayer")).contains("<body style='background-color:#000000;"));

		choose(oSettings, "Presentation Mode [Scroll]", "Slide Show");
		assertTrue(new UserOptions().isSlideShowMode());
		// Slide Show mode requests landscape orientation on the settings screen.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, oSettings.getRequestedOrientation());
		// The row label is refreshed at once with the new value.
		assertEquals("Presentation Mode [Slide Show]", AppDriver.rowText(oList, 3));

		// The dialog lists Arabic by its Arabic name, but the stored value is the ARABIC type.
		choose(oSettings, "Application Language [English]", Language.Type.ARABIC_IN_ARABIC);
		assertEquals(Language.Type.ARABIC, new UserOptions().getApplicationLanguage());
		assertEquals("لغة التطبيق [العربية]", AppDriver.rowText(oList, 1));
		// Settings labels change at once, and the menu picks up the language after it resumes.
		AppDriver.pauseAndResume(oMenu);
		assertEquals("القداسات", AppDriver.text(oMenu, R.id.item0_title));
	}

	@Test
	public void documentDisplayOptions() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		ViewOptionsActivity oSettings = openSettings(oMenu);
		ListView oList = oSettings.getListView();

		// The text size follows the seek bar when the finger lifts.
		int iRow = 0;
		// The label carries more text after Text Size, so the row is matched by prefix.
		while (!AppDriver.rowText(oList, iRow).startsWith("Text Size"))
			iRow++;
		SeekBar oSeekBar = (SeekBar) oList.getAdapter().getView(iRow, null, oList).findViewById(R.id.seekBar);
		oSeekBar.setProgress(9);
		// Calling setProgress does not raise onStopTrackingTouch, so the test calls the listener
		// itself to store the value.
		shadowOf(oSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(oSeekBar);
		assertEquals(9, new UserOptions().getTextScaling());

		AppDriver.clickRow(oList, "Display Comments");
		AppDriver.clickRow(oList, "Display Silent Prayers");
		// Choosing an item in these dialogs flips it, so Arabic goes from shown to hidden.
		choose(oSettings, "Display Languages", "Arabic");
		choose(oSettings, "Display Roles", "People");
		assertFalse(new UserOptions().isDisplayComments());
		assertFalse(new UserOptions().isLanguageVisible(Language.Type.ARABIC));

		String sHtml = AppDriver.html(AppDriver.openDocument(oMenu, "prayers/Morning Prayer"));
		// Step 9 is 1.2 to the 4th power of the normal size.
		assertTrue(sHtml.contains("font-size: 207.36"));
		assertFalse(sHtml.contains("The prayer begins with the sign of the cross."));
		assertFalse(sHtml.contains("cleanse us of every defilement"));
		assertFalse(sHtml.contains("قفوا للصلاة"));
		assertTrue(sHtml.contains("Lord have mercy..."));
	}

	@Test
	public void dayTransitionAndGeneralOptions() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		ViewOptionsActivity oSettings = openSettings(oMenu);
		ListView oList = oSettings.getListView();

		AppDriver.clickRow(oList, "Set Day Transition Time");
		TimePickerDialog oPicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		oPicker.updateTime(20, 15);
		oPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 20:15 lies past 7:59 PM, so it is refused with a toast and the stored hour stays 18.
		assertEquals("The day transition time must be between 1:00 PM and 7:59 PM.", ShadowToast.getTextOfLatestToast());
		assertEquals(18, new UserOptions().getDayTransitionHour());

		AppDriver.clickRow(oList, "Set Day Transition Time");
		oPicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		oPicker.updateTime(16, 30);
		oPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(16, new UserOptions().getDayTransitionHour());
		assertEquals(30, new UserOptions().getDayTransitionMinute());
		AppDriver.setDate(2026, 8, 1, 17);
		// With the transition at 16:30, a clock at 17:00 is past it, so the Coptic date is taken
		// as the next day, Epep.26, where the same day at 10:00 is Epep 25.
		assertEquals("Epep.26", Globals.Instance().getSeasonEvaluator().getCopticDateAsSeason());

		AppDriver.clickRow(oList, "Display Non-Customary Prayers");
		assertTrue(new UserOptions().isDisplayNonCustomaryPrayers());

		AppDriver.clickRow(oList, "Enable Debug Logging");
		assertTrue(new UserOptions().isDebugLoggingEnabled());
		AppDriver.openDocument(oMenu, "prayers/Morning Prayer");
		File[] aoLogs = new File(CopticReader.Instance().getExternalFilesDir(null), "CopticReader").listFiles();
		// With logging on, opening a document writes a non-empty file whose name starts with log.
		// into the CopticReader folder.
		assertTrue(aoLogs.length > 0 && aoLogs[0].getName().startsWith("log.") && aoLogs[0].length() > 0);
	}

	@Test
	public void annualCommemorationsDecideWhatDocumentsShow() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		AppDriver.setDate(2026, 8, 1, 10); // not a feast of the Archangel
		ViewOptionsActivity oSettings = openSettings(oMenu);
		AppDriver.clickRow(oSettings.getListView(), "Annual Commemorations");
		CommemorationActivity oCommemorations = AppDriver.startNext(oSettings, CommemorationActivity.class);
		assertEquals("Archangel Michael", AppDriver.rowText(oCommemorations.getListView(), 0));

		AppDriver.clickRow(oCommemorations.getListView(), "Archangel Michael");
		AlertDialog oDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Feast", "Doxology"), Arrays.asList(shadowOf(oDialog).getItems()));
		// Item 1 is Doxology, and clicking it switches that part off.
		shadowOf(oDialog).clickOnItem(1);
		assertFalse(new UserOptions().isDisplayCommemoration("ArchangelMichael:Doxology"));
		// On a day that is not the feast, the part switched off is left out of the document.
		assertFalse(AppDriver.html(AppDriver.openDocument(oMenu, "prayers/Hymns of the Season")).contains("Doxology of the Archangel Michael"));

		// On the feast day itself the saint is shown all the same.
		AppDriver.setDate(2026, 8, 18, 10); // Mesore 12
		assertTrue(AppDriver.html(AppDriver.openDocument(oMenu, "prayers/Hymns of the Season")).contains("Doxology of the Archangel Michael"));
	}
}
