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
	/** Runs the main looper until the condition holds; background tasks run meanwhile. */
	public static void waitFor(Callable<Boolean> oCondition) throws Exception
	{
		for (int i = 0; i < 400; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (oCondition.call())
				return;
			Thread.sleep(25);
		}
		fail("Timed out waiting");
	}

	/** Idles until background work has settled. */
	public static void settle() throws Exception
	{
		for (int i = 0; i < 8; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher's start: the package's launch intent, then the splash until the menu is built. */
	public static DocumentMenuActivity launch() throws Exception
	{
		Intent oIntent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final DocumentMenuActivity oActivity = Robolectric.buildActivity(DocumentMenuActivity.class, oIntent).setup().get();
		waitFor(new Callable<Boolean>() { public Boolean call() { return oActivity.findViewById(R.id.content_title) != null; } });
		return oActivity;
	}

	/** Starts the activity the given one asked the system for. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity oFrom, Class<T> oClass) throws Exception
	{
		Intent oIntent = shadowOf(oFrom).getNextStartedActivity();
		assertNotNull("no activity started", oIntent);
		if (!oIntent.getComponent().getClassName().equals(oClass.getName()))
			fail("started " + oIntent.getComponent().getClassName());
		T oActivity = Robolectric.buildActivity(oClass, oIntent).setup().get();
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
		waitFor(new Callable<Boolean>() { public Boolean call() { return webView(oActivity).getLastLoadDataWithBaseURL() != null; } });
		oActivity.onHtmlLoaded();
		settle();
		webView(oActivity).performSuccessfulPageLoadClientCallbacks();
		settle();
		return webView(oActivity).getLastLoadDataWithBaseURL().data;
	}

	public static void click(Activity oActivity, int iViewId)
	{
		View oView = oActivity.findViewById(iViewId);
		assertNotNull(oView);
		oView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
