package com.app.copticreader.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;

import com.app.copticreader.R;

/**
 * An activity whose content lies under a sliding menu on the left and, when given, a table of
 * contents on the right.
 */
public class SlidingFragmentActivity extends Activity
{
	/**
	 * For example, a screen 1080 pixels wide gives menus 864 pixels wide.
	 */
	private static final float k_fBehindWidthOfScreen = 0.8f;

	private SlidingMenu m_oSlidingMenu;

	@Override
	public void onCreate(Bundle oSavedInstanceState)
	{
		super.onCreate(oSavedInstanceState);
		// This calls the base method, because the override below inflates into the content frame,
		// and that frame exists only once this layout is set.
		super.setContentView(R.layout.sliding_menu);
		m_oSlidingMenu = (SlidingMenu) findViewById(R.id.sliding_menu);
	}

	/**
	 * The layout goes into the content frame, under the menus.
	 */
	@Override
	public void setContentView(int iLayoutId)
	{
		ViewGroup oContent = (ViewGroup) findViewById(R.id.sliding_content);
		// Earlier layouts are removed, so only the new one shows under the menus.
		oContent.removeAllViews();
		getLayoutInflater().inflate(iLayoutId, oContent, true);
	}

	/**
	 * oTableOfContents may be null when the screen has no table of contents.
	 */
	public void initFragments(MenuListFragment oMenu, TableOfContentsFragment oTableOfContents)
	{
		FragmentTransaction oTransaction = getFragmentManager().beginTransaction();
		// Fragments restored with the activity are in their frames already.
		if (!oMenu.isAdded())
			oTransaction.replace(R.id.fragment_menu_frame_left, oMenu);
		if (oTableOfContents != null && !oTableOfContents.isAdded())
			oTransaction.replace(R.id.fragment_menu_frame_right, oTableOfContents);
		// commit only schedules the change, so the fragments attach later on the main thread.
		oTransaction.commit();
	}

	public SlidingMenu getSlidingMenu()
	{
		return m_oSlidingMenu;
	}

	public void showMainFragment(boolean bAnimate)
	{
		m_oSlidingMenu.showContent();
	}

	public void toggle()
	{
		m_oSlidingMenu.toggle();
	}

	/**
	 * The menus cover most of the screen's width; may be called from any thread.
	 */
	public void computeBehindWidth()
	{
		// The width is worked out on the calling thread and truncated to whole pixels. Only the
		// change to the layout runs on the UI thread.
		final int iWidth = (int) (getResources().getDisplayMetrics().widthPixels * k_fBehindWidthOfScreen);
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_oSlidingMenu.setBehindWidth(iWidth);
			}
		});
	}

	public void setOnOpenListener(SlidingMenu.OnOpenListener oListener)
	{
		m_oSlidingMenu.setOnOpenListener(oListener);
	}
}
