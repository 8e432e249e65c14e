package com.app.copticreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void launcherShowsRootMenu() throws Exception
	{
		Intent oIntent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.app.copticreader");
		ActivityController<DocumentMenuActivity> oController = Robolectric.buildActivity(DocumentMenuActivity.class, oIntent).setup();
		for (int i = 0; i < 100 && !CopticReader.Instance().isInitialized(); i++)
			Thread.sleep(50);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		DocumentMenuActivity oActivity = oController.get();
		System.out.println(((TextView) oActivity.findViewById(R.id.item0_title)).getText());
		System.out.println(((TextView) oActivity.findViewById(R.id.season_occasion)).getText());
		System.out.println(((TextView) oActivity.findViewById(R.id.season_coptic_date)).getText());
		System.out.println(((TextView) oActivity.findViewById(R.id.season_gregorian_date)).getText());
	}
}
