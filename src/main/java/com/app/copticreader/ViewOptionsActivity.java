/*
 * Shows the settings screen as four option lists in one SeparatedListAdapter, each list under its
 * own ViewOptionsAdapter. The lists are fields filled by updateOptions from ViewOptionFactory. The
 * adapters hold these same list objects, so refilling them in place and notifying the outer
 * adapter updates the screen.
 */
package com.app.copticreader;

import android.app.ListActivity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The settings, listed under their headings; each change is stored as it is made.
 */
public class ViewOptionsActivity extends ListActivity
{
	private ArrayList<ViewOption> m_oLanguageOptions = new ArrayList<ViewOption>();
	private ArrayList<ViewOption> m_oPresentationOptions = new ArrayList<ViewOption>();
	private ArrayList<ViewOption> m_oViewOptions = new ArrayList<ViewOption>();
	private ArrayList<ViewOption> m_oGeneralOptions = new ArrayList<ViewOption>();
	private SeparatedListAdapter m_oAdapter;

	@Override
	public void onCreate(Bundle oSavedInstanceState)
	{
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
		super.onCreate(oSavedInstanceState);
		ScreenManager.manage(this);

		// 22 is the header text size in pixels, which SeparatedListAdapter scales to dp when
		// drawing.
		m_oAdapter = new SeparatedListAdapter(this, 22);
		m_oAdapter.addSection("Language", new ViewOptionsAdapter(this, getListView(), m_oLanguageOptions));
		m_oAdapter.addSection("Presentation", new ViewOptionsAdapter(this, getListView(), m_oPresentationOptions));
		m_oAdapter.addSection("View", new ViewOptionsAdapter(this, getListView(), m_oViewOptions));
		m_oAdapter.addSection("General", new ViewOptionsAdapter(this, getListView(), m_oGeneralOptions));
		// updateOptions notifies m_oAdapter, so it must run after the adapter exists. It runs
		// before setListAdapter so the first layout already shows filled lists.
		updateOptions();
		setListAdapter(m_oAdapter);
	}

	/**
	 * Builds the options again from the stored settings, in the lists the adapters show.
	 */
	public void updateOptions()
	{
		replace(m_oLanguageOptions, ViewOptionFactory.getApplicationLanguageOptions());
		replace(m_oPresentationOptions, ViewOptionFactory.getPresentationOptions());
		replace(m_oViewOptions, ViewOptionFactory.getViewOptions());
		replace(m_oGeneralOptions, ViewOptionFactory.getGeneralOptions());
		m_oAdapter.notifyDataSetChanged();
	}

	private static void replace(ArrayList<ViewOption> oShown, ArrayList<ViewOption> oOptions)
	{
		// The list is cleared and refilled rather than replaced, because each ViewOptionsAdapter
		// keeps a reference to this list object.
		oShown.clear();
		oShown.addAll(oOptions);
	}
}
