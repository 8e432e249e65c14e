package com.app.copticreader.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.app.copticreader.R;

/**
 * The screen's content with a menu that slides over it from the left and a secondary menu from
 * the right; at most one of them shows at a time.
 */
public class SlidingMenu extends FrameLayout
{
	/**
	 * These values are what OnOpenListener receives. CONTENT is never passed to it.
	 */
	private static final int CONTENT = 0;
	private static final int MENU = 1;
	public static final int SECONDARY_MENU = 2;

	/**
	 * Told which menu has just opened: 1 for the menu, 2 for the secondary menu.
	 */
	public interface OnOpenListener
	{
		void onOpen(int iMenu);
	}

	private int m_iShowing = CONTENT;
	private OnOpenListener m_oOnOpenListener;

	public SlidingMenu(Context oContext, AttributeSet oAttributes)
	{
		super(oContext, oAttributes);
	}

	private View getMenu()
	{
		return findViewById(R.id.fragment_menu_frame_left);
	}

	private View getSecondaryMenu()
	{
		return findViewById(R.id.fragment_menu_frame_right);
	}

	private void show(int iShowing)
	{
		// Both frames are set on every call, so showing one menu hides the other. The listener
		// hears of every menu shown, even one already open.
		m_iShowing = iShowing;
		getMenu().setVisibility(iShowing == MENU ? View.VISIBLE : View.GONE);
		getSecondaryMenu().setVisibility(iShowing == SECONDARY_MENU ? View.VISIBLE : View.GONE);
		if (iShowing != CONTENT && m_oOnOpenListener != null)
			m_oOnOpenListener.onOpen(iShowing);
	}

	public void showContent()
	{
		show(CONTENT);
	}

	public void showSecondaryMenu()
	{
		show(SECONDARY_MENU);
	}

	public void toggle()
	{
		// From either menu this goes back to the content. From the content it opens the left menu,
		// never the secondary one.
		show(m_iShowing == CONTENT ? MENU : CONTENT);
	}

	public void setBehindWidth(int iWidth)
	{
		// Both frames must already have layout params from their parent. requestLayout applies the
		// new widths.
		getMenu().getLayoutParams().width = iWidth;
		getSecondaryMenu().getLayoutParams().width = iWidth;
		requestLayout();
	}

	public void setOnOpenListener(OnOpenListener oListener)
	{
		m_oOnOpenListener = oListener;
	}
}
