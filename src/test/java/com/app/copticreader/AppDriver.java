package com.app.copticreader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

/**
 * Plays the host's part for the tests: starts activities the way the system does, runs posted work
 * and waits for the app's background tasks, and plays the page script's calls into the app.
 */
public class AppDriver
{
	/** The stand-ins for the outside services, started once for this test class loader (see stubs/). */
	private static String s_sAuthorizationUrl;
	private static String s_sCountryUrl;

	/**
	 * This is static, so it outlives a test. It maps each activity to its controller so later
	 * lifecycle calls can reach it, and finishAll empties it.
	 */
	private static java.util.HashMap<Activity, org.robolectric.android.controller.ActivityController<?>> s_oControllers = new java.util.HashMap<Activity, org.robolectric.android.controller.ActivityController<?>>();

	/** At a test's end the menus left open are paused, as the system would, so no season timer outlives its test. */
	public static void finishAll()
	{
		// Only DocumentMenuActivity controllers are paused; the others are just dropped.
		for (org.robolectric.android.controller.ActivityController<?> oController : s_oControllers.values())
			if (oController.get() instanceof DocumentMenuActivity)
				oController.pause();
		s_oControllers.clear();
	}

	/** The activity's screen goes away and comes back, as when the user returns to it. */
	public static void pauseAndResume(Activity oActivity) throws Exception
	{
		// An activity not started through launch or startNext has no controller, and this throws
		// NullPointerException.
		s_oControllers.get(oActivity).pause().resume();
		settle();
	}

	public static void pause(Activity oActivity) throws Exception
	{
		s_oControllers.get(oActivity).pause();
		settle();
	}

	public static void stop(Activity oActivity) throws Exception
	{
		s_oControllers.get(oActivity).stop();
		settle();
	}

	/** Runs the main looper until the condition holds; background tasks run meanwhile. */
	public static void waitFor(Callable<Boolean> oCondition) throws Exception
	{
		// 400 rounds of 25 ms give about 10 seconds of sleep before the test fails.
		for (int i = 0; i < 400; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked on the test thread after each idle.
			if (oCondition.call())
				return;
			Thread.sleep(25);
		}
		fail("Timed out waiting");
	}

	/** Idles until background work has settled. */
	public static void settle() throws Exception
	{
		// This waits a fixed time, about 200 ms, not for any particular task, so slower background
		// work may still be running afterward.
		for (int i = 0; i < 8; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// A last idle runs whatever was posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher's start: the package's launch intent, then the splash until the menu is built. */
	public static DocumentMenuActivity launch() throws Exception
	{
		// The fields are static, so the services start only once and their URLs serve every later
		// launch.
		if (s_sAuthorizationUrl == null)
		{
			s_sAuthorizationUrl = stubs.AuthorizationService.start();
			s_sCountryUrl = stubs.CountryLookupService.start();
		}
		// The settings point the app at the stand-ins; the app's own defaults are the outside addresses.
		System.setProperty("copticreader.authorization.url", s_sAuthorizationUrl);
		System.setProperty("copticreader.country.url", s_sCountryUrl);
		Intent oIntent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup takes the activity through create, start and resume, as the system would.
		org.robolectric.android.controller.ActivityController<DocumentMenuActivity> oController = Robolectric.buildActivity(DocumentMenuActivity.class, oIntent).setup();
		final DocumentMenuActivity oActivity = oController.get();
		s_oControllers.put(oActivity, oController);
		// content_title appears only once the menu has been built.
		waitFor(new Callable<Boolean>() { public Boolean call() { return oActivity.findViewById(R.id.content_title) != null; } });
		return oActivity;
	}

	/** Starts the activity the given one asked the system for. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity oFrom, Class<T> oClass) throws Exception
	{
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// taken only once.
		Intent oIntent = shadowOf(oFrom).getNextStartedActivity();
		assertNotNull("no activity started", oIntent);
		if (!oIntent.getComponent().getClassName().equals(oClass.getName()))
			fail("started " + oIntent.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<T> oController = Robolectric.buildActivity(oClass, oIntent).setup();
		T oActivity = oController.get();
		s_oControllers.put(oActivity, oController);
		settle();
		return oActivity;
	}

	public static ShadowWebView webView(Activity oActivity)
	{
		return shadowOf((WebView) oActivity.findViewById(R.id.webview));
	}

	/** Waits for the document's page, then plays its load: onload, then the page-finished call. */
	public static String loadPage(final DocumentActivity oActivity) throws Exception
	{
		// The WebView runs no script in these tests, so the page load is played by hand, calling
		// onHtmlLoaded before onPageFinished.
		waitFor(new Callable<Boolean>() { public Boolean call() { return webView(oActivity).getLastLoadDataWithBaseURL() != null; } });
		oActivity.onHtmlLoaded();
		settle();
		WebView oWebView = (WebView) oActivity.findViewById(R.id.webview);
		webView(oActivity).getWebViewClient().onPageFinished(oWebView, DocumentView.BASE_URL);
		settle();
		return webView(oActivity).getLastLoadDataWithBaseURL().data;
	}

	public static void click(Activity oActivity, int iViewId)
	{
		View oView = oActivity.findViewById(iViewId);
		assertNotNull(oView);
		oView.performClick();
		// This idles only once, so background work started by the click is not waited for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A fixed day and time, as the calendar sets it. */
	public static void setDate(int iYear, int iMonth, int iDay, int iHour)
	{
		java.util.Calendar oCalendar = java.util.Calendar.getInstance();
		// iMonth counts from 1 and Calendar's from 0, so setDate(2026, 8, 1, 10) is 1 August 2026
		// at 10:00. Milliseconds keep the current time's value.
		oCalendar.set(iYear, iMonth - 1, iDay, iHour, 0, 0);
		Globals.Instance().getSeasonEvaluator().setGregorianDate(new CrDateTime(oCalendar));
	}

	public static String text(Activity oActivity, int iViewId)
	{
		return ((android.widget.TextView) oActivity.findViewById(iViewId)).getText().toString();
	}

	/** The rows of the sliding menu (or table of contents) in the given frame, as shown. */
	public static android.widget.ListView menuList(Activity oActivity, int iFrameId)
	{
		return (android.widget.ListView) oActivity.findViewById(iFrameId).findViewById(android.R.id.list);
	}

	public static String rowText(android.widget.ListView oList, int iPosition)
	{
		View oRow = oList.getAdapter().getView(iPosition, null, oList);
		// A row is either a TextView or holds one with id text1.
		android.widget.TextView oText = oRow instanceof android.widget.TextView ? (android.widget.TextView) oRow : (android.widget.TextView) oRow.findViewById(R.id.text1);
		return oText.getText().toString();
	}

	/** Taps the row showing the text, as a finger on the list would. */
	public static void clickRow(android.widget.ListView oList, String sText)
	{
		for (int i = 0; i < oList.getAdapter().getCount(); i++)
		{
			// The first enabled row with matching text wins; disabled rows are passed over.
			if (oList.getAdapter().isEnabled(i) && rowText(oList, i).equals(sText))
			{
				// The position also serves as the row id.
				oList.performItemClick(oList.getAdapter().getView(i, null, oList), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("No row '" + sText + "'");
	}

	/** Opens a document as a menu item does, and plays its page load. */
	public static DocumentActivity openDocument(DocumentMenuActivity oMenu, String sPath) throws Exception
	{
		// Documents from earlier tests are cleared first, since Globals outlives each test.
		Globals.Instance().clearAllDocuments();
		CopticReader.Instance().open(oMenu, sPath, true);
		DocumentActivity oDocument = startNext(oMenu, DocumentActivity.class);
		loadPage(oDocument);
		return oDocument;
	}

	public static String html(Activity oActivity)
	{
		return webView(oActivity).getLastLoadDataWithBaseURL().data;
	}
}
