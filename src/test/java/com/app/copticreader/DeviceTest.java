/*
 * Exercises device-bound features under Robolectric: the export permission check against an
 * authorization service, export of a document to HTML, the self-test run from the sliding menu and
 * its cancellation, and how ContentUnlocker decides from the SIM country or a looked-up country.
 * Each test starts the app with AppDriver.launch and reads shared state through Globals.Instance.
 * Toasts and dialogs that follow background work are awaited with AppDriver.waitFor rather than
 * asserted at once.
 */
package com.app.copticreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest
{
	@After
	public void finishAll()
	{
		// Runs after every test, so activities left open by one test do not carry over into the
		// next.
		AppDriver.finishAll();
	}

	@Test
	public void authorizationServiceRefusesThisDevice() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		// The permission is granted first, so the final assertion shows that the refused check
		// cleared it, not that it was never set.
		Globals.Instance().getUserOptions().setExportPermission(true);
		// A long click on the header starts the authorization check, and the first toast appears
		// before any reply arrives.
		oMenu.findViewById(R.id.header_section).performLongClick();
		assertEquals("Connecting to server...", ShadowToast.getTextOfLatestToast());
		// The refusal comes back asynchronously, so the condition is polled until that toast
		// replaces the connecting one.
		AppDriver.waitFor(new Callable<Boolean>() { public Boolean call() { return ShadowToast.getTextOfLatestToast().equals("This device is not authorized."); } });
		assertFalse(Globals.Instance().getUserOptions().hasExportPermission());
	}

	@Test
	public void exportWritesTheDocumentAsATable() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		// The permission is granted before the document opens; the menu that onPrepareOptionsMenu
		// builds is then expected to hold an Export row.
		Globals.Instance().getUserOptions().setExportPermission(true);
		DocumentActivity oDocument = AppDriver.openDocument(oMenu, "prayers/Morning Prayer");
		oDocument.onPrepareOptionsMenu(null);
		AppDriver.clickRow(AppDriver.menuList(oDocument, R.id.fragment_menu_frame_left), "Export");
		// The export is read back from the CopticReader folder under the app's external files
		// directory, named after the document with an .html suffix.
		File oFile = new File(new File(CopticReader.Instance().getExternalFilesDir(null), "CopticReader"), "Morning Prayer.html");
		String sHtml = new String(Files.readAllBytes(oFile.toPath()), StandardCharsets.UTF_8);
		// A table opening followed by a row on the next line shows that the layout was written as
		// a table, and the psalm line shows that the text came through.
		assertTrue(sHtml.contains("<table>\n<tr>"));
		assertTrue(sHtml.contains("Praise Him, all His angels"));
	}

	/**
	 * Grants export permission, pauses and resumes the menu so it is rebuilt with that permission,
	 * builds the options menu and returns the list inside the left sliding frame where both
	 * self-test tests find their Self Test row.
	 */
	private static ListView slidingMenu(DocumentMenuActivity oMenu) throws Exception
	{
		Globals.Instance().getUserOptions().setExportPermission(true);
		AppDriver.pauseAndResume(oMenu);
		oMenu.onPrepareOptionsMenu(null);
		return AppDriver.menuList(oMenu, R.id.fragment_menu_frame_left);
	}

	@Test
	public void selfTestRunsEveryDocumentOfTheMenu() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		AppDriver.clickRow(slidingMenu(oMenu), "Self Test");
		// ProgressDialog is itself an AlertDialog, so the wait excludes it and ends only when a
		// different dialog, the results, is the latest.
		AppDriver.waitFor(new Callable<Boolean>() { public Boolean call() { return ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); } });
		assertEquals("Documents Tested: 6\nDocuments Passed: 6\nDocuments Failed: 0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void cancelledSelfTestShowsNoResults() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		ListView oList = slidingMenu(oMenu);
		// The test holds the background work until Cancel has been pressed.
		final ArrayList<Runnable> oBackground = new ArrayList<Runnable>();
		// Background tasks are queued in oBackground instead of run, so the self-test work is held
		// as the first entry until it is run by hand after Cancel.
		ShadowPausedAsyncTask.overrideExecutor(oBackground::add);
		// Forgets earlier dialogs so the final check sees only what this self-test showed.
		ShadowAlertDialog.reset();
		AppDriver.clickRow(oList, "Self Test");
		ProgressDialog oProgress = (ProgressDialog) ShadowDialog.getLatestDialog();
		oProgress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The held work runs only after Cancel was pressed, so it must see the cancel and report
		// nothing.
		oBackground.get(0).run();
		AppDriver.settle();
		assertFalse(oProgress.isShowing());
		// Either no alert was recorded or the latest is the progress dialog itself; both mean no
		// results dialog followed.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || ShadowAlertDialog.getLatestAlertDialog() == oProgress);
	}

	@Test
	public void simCountryOnTheListUnlocks() throws Exception
	{
		AppDriver.launch();
		TelephonyManager oTelephony = (TelephonyManager) CopticReader.Instance().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(oTelephony).setSimCountryIso("eg");
		assertTrue(new ContentUnlocker().isUnlocked());

		// Clears the SIM country kept in the user options before changing the SIM, so the second
		// check depends on the new value.
		Globals.Instance().getUserOptions().setSimCountry("");
		shadowOf(oTelephony).setSimCountryIso("us");
		assertFalse(new ContentUnlocker().isUnlocked());
	}

	@Test
	public void withoutASimTheLookedUpCountryUnlocksAndIsKept() throws Exception
	{
		AppDriver.launch();
		UserOptions oOptions = Globals.Instance().getUserOptions();
		// The stub lookup answers with the given country code, and no SIM country has been set in
		// this test.
		stubs.CountryLookupService.setCountry("KE");
		assertTrue(new ContentUnlocker().isUnlocked());
		// Unlocking still holds with the lookup now returning an empty country, which shows that
		// the first looked-up country was kept in the options.
		stubs.CountryLookupService.setCountry("");
		assertTrue(new ContentUnlocker().isUnlocked());

		// Once the kept country is cleared as well, with the lookup still empty, nothing is left
		// that unlocks.
		oOptions.setIpCountry("");
		assertFalse(new ContentUnlocker().isUnlocked());
	}
}
