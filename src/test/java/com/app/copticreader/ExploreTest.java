package com.app.copticreader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest
{
	@Test
	public void explore() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		AppDriver.click(oMenu, R.id.item3_icon);
		DocumentActivity oDoc = AppDriver.startNext(oMenu, DocumentActivity.class);
		String sHtml = AppDriver.loadPage(oDoc);
		System.out.println(sHtml.substring(sHtml.indexOf("<body")));
	}
}
