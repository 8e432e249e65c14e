package com.app.copticreader;

import android.app.ListActivity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The calendar: live time, a date and time of the user's choice, or one of this year's occasions.
 */
public class OccasionListActivity extends ListActivity
{
	@Override
	public void onCreate(Bundle oSavedInstanceState)
	{
		// The handler is set before super.onCreate so that failures while the screen is built are
		// logged.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
		super.onCreate(oSavedInstanceState);
		ScreenManager.manage(this);

		// The two fixed rows come first, so the occasions start at position 2.
		ArrayList<String> oItems = new ArrayList<String>();
		oItems.add(SeasonEvaluator.LIVE);
		oItems.add(SeasonEvaluator.SELECT_DATE);
		oItems.addAll(Globals.Instance().getSeasonEvaluator().getSelectableOccasions());

		setListAdapter(new OccasionListAdapter(this, getListView(), oItems));
	}
}
