/*
 * Shows one level of a menu tree of documents, as a list or as an icon grid with an optional
 * season box, and fills a sliding left menu with app actions and related links. Each menu level
 * runs in its own activity instance, started with the MENU extra. Moving up or sideways across
 * several levels works by arming a static target and calling onBackPressed; each instance's init()
 * on resume either navigates into the armed item or keeps popping until it reaches the armed one.
 * All screen building runs in init(), from onResume or onConfigurationChanged, and is skipped once
 * the activity has stopped. Long-pressing the header starts a network check that can unlock a
 * self-test action.
 */
package com.app.copticreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.copticreader.fragment.MenuListFragment;
import com.app.copticreader.fragment.MenuListFragment.MenuListItem;
import com.app.copticreader.fragment.SlidingFragmentActivity;
import com.app.copticreader.tags.Language;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentMenuActivity extends SlidingFragmentActivity
{
	/**
	 * Key of the intent extra holding the id of the menu to show; when it is absent,
	 * computeCurrentMenu falls back to the root menu.
	 */
	public static final String MENU = "menu";

	/**
	 * The grid holds 5 x 2 = 10 slots in landscape and 3 x 4 = 12 in portrait, and the layouts
	 * must define item and row views for every one of them.
	 */
	private static final int LANDSCAPE_MAX_MENUS_PER_ROW = 5;

	private static final int LANDSCAPE_MAX_ROWS = 2;

	private static final int PORTRAIT_MAX_MENUS_PER_ROW = 3;

	private static final int PORTRAIT_MAX_ROWS = 4;

	/**
	 * Menu that the next init() navigates down into instead of drawing its own screen; consumed
	 * once and cleared.
	 */
	private static MenuItem s_oArmedDownMenuItem;

	/**
	 * Menu that the back stack is unwound to: each init() whose current menu id differs from it
	 * calls onBackPressed, and the first matching one clears it and draws normally.
	 */
	private static MenuItem s_oArmedUpMenuItem;

	/**
	 * Set to true right after the launch activity is restarted from a non-menu screen.
	 */
	public static boolean s_bNavigatingToImmediateDocumentMenu;

	/**
	 * Weak handle to this activity, used by the inner tasks to show dialogs and toasts.
	 */
	private WeakReference<Activity> m_oThis = new WeakReference<Activity>(this);

	/**
	 * Menu level shown here; stays null until init() computes it, and most drawing methods need it
	 * set.
	 */
	private MenuItem m_oCurrentMenu;

	/**
	 * Last item tapped, used by refreshList to scroll the list back to it on return.
	 */
	private MenuItem m_oClickedDocumentMenuItem;

	private ListView m_oListView;

	/**
	 * Grid slot index mapped to its item, holding only filled slots; row visibility tests whether
	 * a row's first slot key is present.
	 */
	private LinkedHashMap<Integer, MenuItem> m_oMenus;

	private MenuListFragment m_oLeftMenu;

	/**
	 * Set in onStop and cleared in onCreate and onStart; init() returns at once while it is set,
	 * so a splash task that finishes after the activity stopped draws nothing.
	 */
	private boolean m_bStopped;

	private Bundle m_oBundle;

	/**
	 * At most one season timer runs; it is cancelled in onPause, before an icon tap navigates
	 * away, and before a new one is installed.
	 */
	private Timer m_oSeasonUpdateTimer;

	/**
	 * False right after a timer is installed, which makes the first tick refresh the season
	 * display even if Globals reports no change.
	 */
	private boolean m_bSeasonUpdated;

	@Override
	public void onCreate(Bundle oSavedInstanceState)
	{
		SdCard.log("DocumentMenuActivity.onCreate()");

		m_bStopped = false;

		super.onCreate(oSavedInstanceState);

		// When the system brings an existing task to the front, this new instance finishes at once
		// so the one already on the stack is used.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{
			finish();
			return;
		}

		m_oBundle = getIntent().getExtras();

		// Installs the process-wide default handler for uncaught exceptions on every creation.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());

		//
		// Set the menu fragments
		//
		if (oSavedInstanceState == null)
		{
			m_oLeftMenu = new MenuListFragment();
		}
		else
		{
			m_oLeftMenu = (MenuListFragment) getFragmentManager().findFragmentById(R.id.fragment_menu_frame_left);
		}

		initFragments(m_oLeftMenu, null);
	}

	/**
	 * Rebuilds the left menu: fixed actions, then related links for the current menu. It reads
	 * m_oCurrentMenu, so init() calls it only after computeCurrentMenu.
	 */
	public void initMenus()
	{
		SdCard.log("DocumentMenuActivity.initMenus()");

		//
		// left menu
		//
		ArrayList<MenuListItem> oLeftMenuItems = new ArrayList<MenuListItem>();
		final Activity oThis = this;

		oLeftMenuItems.add(new MenuListItem("Calendar", R.drawable.ic_menu_today, new Runnable()
		{
			public void run()
			{
				startActivity(new Intent(oThis, OccasionListActivity.class));
			}
		}));

		oLeftMenuItems.add(new MenuListItem("Settings", R.drawable.ic_menu_preferences, new Runnable()
		{
			public void run()
			{
				startActivity(new Intent(oThis, ViewOptionsActivity.class));
			}
		}));

		oLeftMenuItems.add(new MenuListItem("About", R.drawable.ic_menu_about, new Runnable()
		{
			public void run()
			{
				CopticReader.Instance().showAboutTheSeason(oThis);
			}
		}));

		oLeftMenuItems.add(new MenuListItem("Online Help", R.drawable.ic_menu_help, new Runnable()
		{
			public void run()
			{
				Intent oIntent = new Intent(Intent.ACTION_VIEW);
				oIntent.setData(Uri.parse(Globals.Instance().getOnlineHelpUrl()));
				startActivity(oIntent);
			}
		}));

		// The export permission checked here is granted or cleared by OnUnlockTask.
		if (Globals.Instance().getUserOptions().hasExportPermission())
		{
			oLeftMenuItems.add(new MenuListItem("Self Test", R.drawable.ic_menu_report_image, new Runnable()
			{
				public void run()
				{
					new SelfTestTask().execute();
				}
			}));
		}

		String sParentTitle = null;

		// At the root there is no parent, so sParentTitle stays null and no back entry is added.
		if (m_oCurrentMenu != null)
		{
			MenuItem oParentMenu = m_oCurrentMenu.getParent();
			if (oParentMenu != null)
			{
				sParentTitle = oParentMenu.getViewText() + Globals.Instance().getAppendedMenuText();
			}
		}

		// The current menu's id is passed as the path to ignore, so the sibling matching it
		// becomes a null blank entry.
		m_oLeftMenu.update(oLeftMenuItems, m_oCurrentMenu != null ? DocumentMenuActivity.getRelatedLinksMenuItems(this, m_oCurrentMenu, m_oCurrentMenu.getId(), sParentTitle, null, null, true) : null);
	}

	/**
	 * With history, or without a callback, the document opens as a normal navigation. Otherwise
	 * oActivity must be a DocumentActivity: it swaps to the new document without adding history,
	 * and then the callback runs.
	 */
	public static void openDocument(Activity oActivity, String sPath, boolean bUseHistory, Runnable oOnNavigateToNoHistoryDocument, boolean bNavigatingToRelatedLink)
	{
		CrDocument oDocument = Globals.Instance().getDocumentDatabase().getDocumentByPath(sPath);

		if (bUseHistory || (oOnNavigateToNoHistoryDocument == null))
		{
			onNavigateToNoHistoryDocument(oActivity, oDocument, sPath, bNavigatingToRelatedLink);
		}
		else
		{
			Globals.Instance().armNavigatingToRelatedLink(bNavigatingToRelatedLink);

			((DocumentActivity) oActivity).onNavigateToNoHistoryDocument(oDocument, sPath, bNavigatingToRelatedLink);

			oOnNavigateToNoHistoryDocument.run();
		}
	}

	public static void onNavigateToNoHistoryDocument(Activity oActivity, CrDocument oDocument, String sPath, boolean bNavigatingToRelatedLink)
	{
		// Resets the document's closest tag id before it is opened.
		oDocument.setClosestTagId("");
		CopticReader.Instance().open(oActivity, sPath, bNavigatingToRelatedLink);
	}

	private static MenuItem getRootMenuItem()
	{
		// The root menu is the one looked up with a null id.
		return Globals.Instance().getMenus().getMenuById(null);
	}

	private static void navigateToImmediateDocumentMenu(Activity oThis)
	{
		// Restarts the app's launch activity with CLEAR_TOP and SINGLE_TOP, which removes the
		// activities above an existing instance and reuses it.
		Intent oIntent = CopticReader.Instance().getPackageManager().getLaunchIntentForPackage(oThis.getPackageName());

		oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		oThis.startActivity(oIntent);

		s_bNavigatingToImmediateDocumentMenu = true;
	}

	/**
	 * Inside a menu activity, back pops one level; from any other activity the launch menu is
	 * brought back. In both cases the armed up item makes each init() keep popping until it
	 * reaches the target.
	 */
	private static void navigateUp(Activity oThis)
	{
		if (oThis instanceof DocumentMenuActivity)
		{
			oThis.onBackPressed();
		}
		else
		{
			navigateToImmediateDocumentMenu(oThis);
		}
	}

	/**
	 * Returns an entry that goes up to oMenu's parent, or null when oMenu is null, is the root
	 * menu, or has the root as parent, since Home already covers the root. Example: for Root > A >
	 * B > C with C shown, the caller starts at B, whose parent A gives an entry "A"; A's parent is
	 * the root, so the walk stops.
	 */
	private static MenuListItem buildMenuLevel(final Activity oThis, MenuItem oMenu)
	{
		if (oMenu == null)
		{
			return null;
		}

		if (!oMenu.isDocument() && oMenu.getId().equals(getRootMenuItem().getId()))
		{
			return null;
		}

		final MenuItem oParentMenu = oMenu.getParent();

		if (oParentMenu.getId().equals(getRootMenuItem().getId()))
		{
			return null;
		}

		return new MenuListFragment.MenuListItem(oParentMenu.getViewText() + Globals.Instance().getAppendedMenuText(), R.drawable.ic_menu_up, new Runnable()
		{
			public void run()
			{
				armUpMenuItem(oParentMenu);

				DocumentMenuActivity.navigateUp(oThis);
			}
		});
	}

	/**
	 * Builds the entries of the sliding menu in this order: an optional leading item, Home, the
	 * ancestor levels, the back entry labelled sParentTitle, then the siblings of oMenuItem. The
	 * hierarchy and sibling parts are added only when bIncludeHierarchy is set.
	 */
	public static ArrayList<MenuListItem> getRelatedLinksMenuItems(final Activity oThis, final MenuItem oMenuItem, String sIgnoreDocumentPath, String sParentTitle, MenuListItem oLeadingMenuItem, final Runnable oOnNavigateToNoHistoryDocument, boolean bIncludeHierarchy)
	{
		//
		// Perform laborious multi-level up business
		//
		ArrayList<MenuListItem> oMenuListItems = new ArrayList<MenuListItem>();

		if (oLeadingMenuItem != null)
		{
			oMenuListItems.add(oLeadingMenuItem);
		}

		// Home is left out only when the root menu itself is shown, that is a non-document whose
		// id equals the root's.
		if ((oMenuItem == null) || oMenuItem.isDocument() || !oMenuItem.getId().equals(getRootMenuItem().getId()))
		{
			oMenuListItems.add(new MenuListItem(Globals.Instance().getStringTable().getStringId("IDS_HOME"), R.drawable.ic_menu_home, new Runnable()
			{
				public void run()
				{
					// Arming the root and then going up unwinds the back stack until init() sees
					// the root.
					armUpMenuItem(getRootMenuItem());

					DocumentMenuActivity.navigateUp(oThis);
				}
			}));
		}

		if (bIncludeHierarchy)
		{
			MenuItem oMenu = oMenuItem != null ? oMenuItem.getParent() : null;

			ArrayList<MenuListItem> oAllMenus = new ArrayList<MenuListItem>();

			// Collects entries from the nearest ancestor outward and stops at the first level that
			// yields none.
			do
			{
				MenuListItem oMenuListItem = buildMenuLevel(oThis, oMenu);

				if (oMenuListItem != null)
				{
					oAllMenus.add(oMenuListItem);

					oMenu = oMenu.getParent();
				}
				else
				{
					oMenu = null;
				}
			}
			while (oMenu != null);

			// Reversed so the entries read from the top level down toward the current menu.
			ListIterator<MenuListItem> li = oAllMenus.listIterator(oAllMenus.size());

			while (li.hasPrevious())
			{
				oMenuListItems.add(li.previous());
			}
		}

		if (sParentTitle != null)
		{
			// Goes back one activity, to the parent menu level.
			oMenuListItems.add(new MenuListItem(sParentTitle, R.drawable.ic_menu_back, new Runnable()
			{
				public void run()
				{
					oThis.onBackPressed();
				}
			}));
		}

		if (bIncludeHierarchy && (oMenuItem != null))
		{
			MenuItem oParent = oMenuItem.getParent();

			if (oParent != null)
			{
				for (final MenuItem oSibling : oParent.getItems())
				{
					// Empty grid slots have no link.
					if (oSibling.isNull())
						continue;

					if (oSibling.matches(sIgnoreDocumentPath))
					{
						// Skip the document being actively displayed on the menu and replace with a blank entry
						//
						oMenuListItems.add(null);
					}
					else
					{
						oMenuListItems.add(new MenuListItem(oSibling.getViewText()+(oSibling.isDocument() ? "" : Globals.Instance().getAppendedMenuText()), 0, new Runnable()
						{
							public void run()
							{
								// Force reconstitution because we will alter the 
								// related link state before launching the reconstituted document
								//
								if (oSibling.isDocument())
								{
									// Sibling documents open with bUseHistory false, so an open
									// document swaps in place when a callback is given, and opens
									// normally otherwise, as from initMenus.
									openDocument(oThis, oSibling.getPath(), false, oOnNavigateToNoHistoryDocument, true);
								}
								else
								{
									// A sibling menu is armed before going back; the previous menu
									// activity's init() then navigates into it, so the sibling
									// replaces this level instead of stacking on it.
									armDownMenuItem(oSibling);

									oThis.onBackPressed();
								}
							}
						}));
					}
				}
			}
		}

		return oMenuListItems;
	}

	public static void underlineText(TextView oTextView)
	{
		// The view's text must be a plain String, not styled text, or the cast throws
		// ClassCastException.
		String sText = (String) oTextView.getText();

		SpannableString oSpannableString = new SpannableString(sText);
		oSpannableString.setSpan(new UnderlineSpan(), 0, sText.length(), 0);
		oTextView.setText(oSpannableString);
	}

	/**
	 * setContentView must come first because every lookup after it searches the newly inflated
	 * layout. Inflating again on each refresh also keeps the height scaling from compounding.
	 */
	private void createMenuStyle()
	{
		boolean bLandscape = ScreenManager.isLandscape(this);

		setContentView(bLandscape ? R.layout.document_menu_landscape : R.layout.document_menu_portrait);

		m_oListView = (ListView) findViewById(R.id.document_menu_list);

		scaleLinearLayoutHeight(R.id.header_section);

		// The header titles force the English menu typeface, while the content title follows the
		// selected language.
		updateTextView(R.id.header_app_title, true);
		updateTextView(R.id.header_diocese_title1, true);
		updateTextView(R.id.header_diocese_title2, true);
		updateTextView(R.id.content_title, false);

		CopticReader.Instance().setEncryptedBitmap((ImageView) findViewById(R.id.header_diocese_logo), "diocese_logo");

		// A list style shows the list; both icon styles build the grid.
		if (m_oCurrentMenu.getMenuStyle() == MenuItem.MenuStyle.list)
		{
			createListStyle();
		}
		else
		{
			createIconStyle();
		}

		if (isShowSeasonBox())
		{
			scaleLinearLayoutHeight(R.id.season_section);

			final TextView oSeasonTitle = (TextView) findViewById(R.id.season_title);

			// The season box title depends on whether the evaluator is live or showing a season
			// the user picked.
			oSeasonTitle.setText(Globals.Instance().getStringTable().getStringId(getSeasonEvaluator().isLive() ? "IDS_SEASON_OF_THE_CHURCH" : "IDS_SELECTED_SEASON"));

			DocumentMenuActivity.underlineText(oSeasonTitle);

			final Activity oThis = this;

			findViewById(R.id.season_bar).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View oView)
				{
					startActivity(new Intent(oThis, OccasionListActivity.class));
				}
			});
		}
		else
		{
			findViewById(R.id.season_section).setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.content_title)).setText(m_oCurrentMenu.getViewText());

		installHeaderSectionLongClickListener();
	}

	private void installHeaderSectionLongClickListener()
	{
		findViewById(R.id.header_section).setOnLongClickListener(
				new View.OnLongClickListener()
				{
					public boolean onLongClick(View oView)
					{
						new OnUnlockTask().execute();
						return true;
					}
				});
	}

	private void setContentType(boolean bIsList)
	{
		findViewById(R.id.content_list).setVisibility(bIsList ? View.VISIBLE : View.GONE);
		findViewById(R.id.content_icons).setVisibility(!bIsList ? View.VISIBLE : View.GONE);
	}

	/**
	 * Multiplies a fixed layout height by the text scale factor in place, before the view is first
	 * laid out; for example 100 px at factor 1.5 becomes 150.
	 */
	private void scaleLinearLayoutHeight(int viewId)
	{
		LinearLayout oLinearLayoutSection = (LinearLayout) findViewById(viewId);
		ViewGroup.LayoutParams layoutParams = oLinearLayoutSection.getLayoutParams();

		float scaleFactor = Globals.Instance().getTextScaler().getScaleFactor();
		layoutParams.height = (int) (layoutParams.height * scaleFactor);
	}

	private void createListStyle()
	{
		setContentType(true);

		setMenuIcon();
	}

	private void updateSeason()
	{
		if (!isShowSeasonBox())
		{
			return;
		}

		StringBuilder oOccasion = new StringBuilder();
		StringBuilder oCopticDate = new StringBuilder();
		StringBuilder oGregorianDate = new StringBuilder();

		// The evaluator fills the three builders as out parameters.
		getSeasonEvaluator().getDateAsString(oOccasion, oCopticDate, oGregorianDate);

		((TextView) findViewById(R.id.season_occasion)).setText(oOccasion);
		((TextView) findViewById(R.id.season_coptic_date)).setText(oCopticDate);
		((TextView) findViewById(R.id.season_gregorian_date)).setText(oGregorianDate);
	}

	private void createIconStyle()
	{
		setContentType(false);

		updateTextView(R.id.season_title, false);
		updateTextView(R.id.season_occasion, false);
		updateTextView(R.id.season_coptic_date, false);
		updateTextView(R.id.season_gregorian_date, false);

		CopticReader.Instance().setEncryptedBitmap((ImageView) findViewById(R.id.icon_top_menu), "icon_top_menu");

		updateSeason();

		if (!isShowSeasonBox())
		{
			View oSeasonSection = findViewById(R.id.season_section);

			oSeasonSection.setVisibility(View.GONE);
		}
	}

	/**
	 * Slot views are found by resource name, such as "item4_icon" and "item4_title", so the layout
	 * must define them for every slot index up to the grid capacity.
	 */
	private void setItemVisible(int nIndex, int nVisibility)
	{
		findViewById(getResources().getIdentifier("item" + nIndex + "_icon", "id", this.getApplicationContext().getPackageName())).setVisibility(nVisibility);
		findViewById(getResources().getIdentifier("item" + nIndex + "_title", "id", this.getApplicationContext().getPackageName())).setVisibility(nVisibility);
	}

	private View getRow(int nRow)
	{
		return findViewById(getResources().getIdentifier("content_row" + nRow, "id", this.getApplicationContext().getPackageName()));
	}

	private TextView getItemTitle(int nIndex)
	{
		return (TextView) findViewById(getResources().getIdentifier("item" + nIndex + "_title", "id", this.getApplicationContext().getPackageName()));
	}

	private ImageView getItemImageView(int nIndex)
	{
		return (ImageView) findViewById(getResources().getIdentifier("item" + nIndex + "_icon", "id", this.getApplicationContext().getPackageName()));
	}

	private void setItemIcon(int nIndex)
	{
		MenuItem oMenu = m_oMenus.get(nIndex);

		ImageView oImageView = getItemImageView(nIndex);

		CopticReader.Instance().setEncryptedBitmap(oImageView, oMenu.getIconPath());

		installClickHandler(oImageView, oMenu);
	}

	/**
	 * Walks from the menu up through its ancestors and returns the first encrypted asset path
	 * found in the asset listing, built from the prefix and the lowercased icon name; it returns
	 * null if no level has one. A failure to list the assets is rethrown as CrException.
	 */
	public static String getIconPath(MenuItem oMenuItem, String sPrefix)
	{
		MenuItem oMenu = oMenuItem;

		if (oMenu == null)
		{
			return null;
		}

		List<String> oIcons = null;

		try
		{
			oIcons = Arrays.asList(CopticReader.Instance().getAssets().list(Globals.Instance().getEncryptedImagesPath()));
		}
		catch (IOException ioe)
		{
			throw new CrException(ioe);
		}

		while (true)
		{
			EncryptedAsset oEncryptedAsset = new EncryptedAsset(sPrefix + "_" + oMenu.getIcon().toLowerCase());

			String sIconPath = oEncryptedAsset.getFullPath();

			if (oIcons.contains(sIconPath))
			{
				return sIconPath;
			}

			oMenu = oMenu.getParent();

			if (oMenu == null)
			{
				return null;
			}
		}
	}

	private ImageView getMenuIconImageView()
	{
		return (ImageView) findViewById(R.id.content_logo);
	}

	private void setMenuIcon()
	{
		//
		// Find the icon for the menu navigated to.  If not found there, ascend
		// the hierarchy until found or ascension is stopped.
		//
		String sIconPath = getIconPath(m_oCurrentMenu, "menu_icon");

		if (sIconPath == null)
		{
			return;
		}

		ImageView oImageView = getMenuIconImageView();

		CopticReader.Instance().setEncryptedBitmap(oImageView, sIconPath);

		// Makes the icon fully opaque; when no icon is found the view is left as the layout
		// defines it.
		oImageView.setAlpha(255);
	}

	private void setItemTitle(int nIndex)
	{
		MenuItem oMenu = m_oMenus.get(nIndex);

		TextView oTextView = getItemTitle(nIndex);

		updateTextView(oTextView, false);

		oTextView.setText(oMenu.getViewText());
	}

	private void refreshList()
	{
		// The adapter covers every item of the menu; when returning, the list scrolls back to the
		// item tapped last.
		m_oListView.setAdapter(new DocumentMenuAdapter(this, m_oListView, m_oCurrentMenu.getItems()));

		if (m_oClickedDocumentMenuItem != null)
		{
			m_oListView.setSelection(m_oCurrentMenu.getItemPosition(m_oClickedDocumentMenuItem));
		}
	}

	/**
	 * Example in portrait with four items, the second one null: slots 0, 2 and 3 are shown, slot 1
	 * is invisible but keeps its space, and slots 4 to 11 are hidden. Row 0 (key 0) and row 1 (key
	 * 3) stay visible; rows 2 and 3 (keys 6 and 9) are removed.
	 */
	private void refreshIcons()
	{
		m_oMenus = new LinkedHashMap<Integer, MenuItem>();
		int nIndex = 0;

		for (MenuItem oMenu : m_oCurrentMenu.getItems())
		{
			if (oMenu.isNull())
			{
				setItemVisible(nIndex, View.INVISIBLE);
			}
			else
			{
				m_oMenus.put(nIndex, oMenu);

				setItemTitle(nIndex);
				setItemIcon(nIndex);

				setItemVisible(nIndex, View.VISIBLE);
			}
			nIndex++;
		}

		int nMenusPerRow = ScreenManager.isLandscape(this) ? LANDSCAPE_MAX_MENUS_PER_ROW : PORTRAIT_MAX_MENUS_PER_ROW;
		int nRows = ScreenManager.isLandscape(this) ? LANDSCAPE_MAX_ROWS : PORTRAIT_MAX_ROWS;

		// Hides the unused slots after the last item, up to the grid's capacity.
		for (; nIndex < nMenusPerRow * nRows; nIndex++)
		{
			setItemVisible(nIndex, View.INVISIBLE);
		}

		for (int nRow = 0; nRow < nRows; nRow++)
		{
			boolean bIsVisible = m_oMenus.containsKey(nRow * nMenusPerRow);

			getRow(nRow).setVisibility(bIsVisible ? View.VISIBLE : View.GONE);
		}
	}

	private void refresh()
	{
		createMenuStyle();

		if (m_oCurrentMenu.getMenuStyle() == MenuItem.MenuStyle.list)
		{
			refreshList();
		}
		else
		{
			refreshIcons();
		}
	}

	private void updateTextView(int nViewId, boolean bForceEnglish)
	{
		updateTextView((TextView) findViewById(nViewId), bForceEnglish);
	}

	private void updateTextView(TextView oTextView, boolean bForceEnglish)
	{
		// Views that the current layout lacks are skipped.
		if (oTextView == null)
		{
			return;
		}

		oTextView.setTypeface(CopticReader.Instance().getMenuTypeface(bForceEnglish));

		Globals.Instance().getTextScaler().scale(oTextView);
	}

	private void installClickHandler(View oView, final MenuItem oMenu)
	{
		oView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View oView)
				{
					// Stops season refreshes before leaving, and the tint gives the tapped icon
					// pressed feedback.
					unInstallSeasonUpdateTimer();

					ImageView oImageView = (ImageView) oView;

					oImageView.setColorFilter(0x772F4360, PorterDuff.Mode.SRC_ATOP);

					navigate(oMenu);
				}
			});
	}

	public void navigate(MenuItem oMenuItem)
	{
		// Takes the class-wide lock that the season timer also uses, so navigation never
		// interleaves with a season refresh.
		synchronized (DocumentMenuActivity.class)
		{
			if (oMenuItem.isDocument())
			{
				// A menu document clears all open documents and starts a fresh history, while a
				// submenu starts a new menu activity with its id as an extra.
				Globals.Instance().clearAllDocuments();

				CopticReader.Instance().open(this, oMenuItem.getPath(), true);
			}
			else
			{
				Intent oIntent = new Intent(this, DocumentMenuActivity.class);

				oIntent.putExtra(MENU, oMenuItem.getId());

				startActivity(oIntent);
			}

			m_oClickedDocumentMenuItem = oMenuItem;
		}
	}

	@Override
	protected void onStart()
	{
		SdCard.log("DocumentMenuActivity.onStart()");

		super.onStart();

		m_bStopped = false;
	}

	@Override
	protected void onStop()
	{
		// Holds the same lock as init(), so init() sees the stop flag consistently.
		synchronized (this)
		{
			m_bStopped = true;

			SdCard.log("DocumentMenuActivity.onStop()");
		}

		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		SdCard.log("DocumentMenuActivity.onStop()");

		super.onDestroy();
	}

	private void showCommemorationsToast()
	{
		String sNoticeText = "";
		int nIndex = 0;

		// Joins the commemorations with newlines, so ["A", "B"] becomes "A\nB"; when there are
		// none, no toast is shown.
		for (String sNotice : Globals.Instance().getSaints().getCommemorations(true))
		{
			if (nIndex++ > 0)
			{
				sNoticeText += "\n";
			}

			sNoticeText += sNotice;
		}

		if (sNoticeText.length() > 0)
		{
			LayoutInflater oInflater = getLayoutInflater();
			View oLayout = oInflater.inflate(R.layout.commemoration_toast, null);

			TextView oTitle = (TextView) oLayout.findViewById(R.id.commemorations_title);

			oTitle.setTypeface(CopticReader.Instance().getMenuTypeface());
			oTitle.setText(Globals.Instance().getStringTable().getStringId("IDS_COMMEMORATIONS"));

			DocumentMenuActivity.underlineText(oTitle);

			TextView oText = (TextView) oLayout.findViewById(R.id.commemorations);

			oText.setTypeface(CopticReader.Instance().getMenuTypeface());
			oText.setText(sNoticeText);

			Toast oToast = new Toast(getApplicationContext());

			oToast.setView(oLayout);
			oToast.setGravity(Gravity.BOTTOM, 0, 20);
			oToast.setDuration(Toast.LENGTH_LONG);
			oToast.show();
		}
	}

	private SeasonEvaluator getSeasonEvaluator()
	{
		return Globals.Instance().getSeasonEvaluator();
	}

	/**
	 * Runs on the timer thread. The season is re-evaluated there under the class lock, and then
	 * the views, toast and stored time are updated on the UI thread. It refreshes when Globals
	 * says an update is due or on the first tick after install.
	 */
	private void checkRefreshSeason()
	{
		synchronized (DocumentMenuActivity.class)
		{
			if (Globals.Instance().shouldUpdateSeason() || !m_bSeasonUpdated)
			{
				getSeasonEvaluator().update(false);

				runOnUiThread(new Runnable()
				{
					public void run()
					{
						updateSeason();
						showCommemorationsToast();
						m_bSeasonUpdated = true;
						Globals.Instance().setSeasonGregorianTime(getSeasonEvaluator().getGregorianTime());
					}
				});
			}
		}
	}

	private void unInstallSeasonUpdateTimer()
	{
		synchronized (DocumentMenuActivity.class)
		{
			if (m_oSeasonUpdateTimer == null)
			{
				return;
			}

			m_oSeasonUpdateTimer.cancel();
			m_oSeasonUpdateTimer = null;
		}
	}

	private boolean isShowSeasonBox()
	{
		return m_oCurrentMenu.getMenuStyle() == MenuItem.MenuStyle.icons_with_season;
	}

	/**
	 * The timer thread is not a daemon. Its first tick runs at once and then every 1000 ms.
	 */
	private void installSeasonUpdateTimer()
	{
		// A screen built again, as on rotation, replaces the timer it already has.
		unInstallSeasonUpdateTimer();

		if (!isShowSeasonBox())
		{
			return;
		}

		m_bSeasonUpdated = false;

		// With no stored season time yet, the first check runs right away on the calling thread.
		if (Globals.Instance().getSeasonGregorianTime() == null)
		{
			checkRefreshSeason();
		}

		m_oSeasonUpdateTimer = new Timer(false);

		m_oSeasonUpdateTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				checkRefreshSeason();
			}
		}, 0, 1000 /* run every second */);
	}

	private void computeCurrentMenu()
	{
		Menus oMenus = Globals.Instance().getMenus();

		// Without the extra this is the root menu; with it, the menu is looked up by the id it
		// carries.
		m_oCurrentMenu = (m_oBundle != null) && m_oBundle.containsKey(MENU) ? oMenus.getMenuById((String) m_oBundle.get(MENU)) : getRootMenuItem();

		SdCard.log("DocumentMenuActivity.computeCurrentMenu() - " + m_oCurrentMenu.getName());
	}

	/**
	 * When the main screen has no season box, the left fragment's season box is refreshed instead.
	 */
	protected void updateFragmentSeasonBox()
	{
		if (!isShowSeasonBox())
		{
			getSeasonEvaluator().update(false);

			runOnUiThread(new Runnable()
				{
					public void run()
					{
						m_oLeftMenu.updateSeasonBox(null, false);
					}
				});
		}
	}

	/**
	 * Builds the screen unless the activity has stopped. An armed down item is entered without
	 * drawing this level, and an armed up item keeps popping levels until its id matches. Only
	 * then do layout, left menu, menu width, dialogs and the season timer follow, in that order.
	 */
	private void init()
	{
		synchronized (this)
		{
			SdCard.log("DocumentMenuActivity.init() - start - m_bStopped = " + m_bStopped);

			if (m_bStopped)
			{
				return;
			}

			computeCurrentMenu();

			if (s_oArmedDownMenuItem != null)
			{
				// Cleared only after navigate(), so the armed item stays set while navigate()
				// runs.
				navigate(s_oArmedDownMenuItem);

				s_oArmedDownMenuItem = null;

				return;
			}
			else if (s_oArmedUpMenuItem != null)
			{
				//
				// Wait until we hit the armed up menu item before continuing
				//
				if (!m_oCurrentMenu.getId().equals(s_oArmedUpMenuItem.getId()))
				{
					onBackPressed();

					return;
				}

				s_oArmedUpMenuItem = null;
			}

			CopticReader.Instance().resizeForNavigationBar(this);

			showMainFragment(false);

			refresh();
			initMenus();
			computeBehindWidth();

			updateFragmentSeasonBox();
			checkApplicationLanguage();
			checkNewVersion();

			getSeasonEvaluator().update(true);

			installSeasonUpdateTimer();

			SdCard.log("DocumentMenuActivity.init() - stop");
		}
	}

	@Override
	protected void onResume()
	{
		SdCard.log("DocumentMenuActivity.onResume()");

		ScreenManager.manage(this);

		super.onResume();

		// On a cold start the splash task runs CopticReader's initialization and then init().
		if (CopticReader.Instance().isInitialized())
		{
			init();
		}
		else
		{
			new SplashScreenTask(this, new Runnable()
			{
				public void run()
				{
					CopticReader.Instance().initialize();
				}
			}, new Runnable()
			{
				public void run()
				{
					init();
				}
			}
			).execute();
		}
	}

	@Override
	protected void onPause()
	{
		SdCard.log("DocumentMenuActivity.onPause()");

		// The timer runs only while in the foreground; init() installs it again on resume.
		unInstallSeasonUpdateTimer();

		super.onPause();
	}

	/**
	 * Shows the release notes only when Globals reports a new version and the notes are not empty;
	 * "Rate us" opens the app's store page, and OK just closes the dialog.
	 */
	private void checkNewVersion()
	{
		if (!Globals.Instance().checkNewVersion())
		{
			return;
		}

		String sReleaseNotes = new ReleaseNotes().getReleaseNotes();

		if (sReleaseNotes.length() == 0)
		{
			return;
		}

		AlertDialog.Builder oBuilder = new AlertDialog.Builder(this);
		StringTable oStringTable = Globals.Instance().getStringTable();

		oBuilder.setTitle(Globals.Instance().getVersion().getApplicationName() + "\n" + oStringTable.getStringId("IDS_WHATS_NEW"));

		oBuilder.setMessage(sReleaseNotes);

		oBuilder.setPositiveButton(oStringTable.getStringId("IDS_OK"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface oDialog, int nWhich)
			{
			}
		});

		oBuilder.setNeutralButton(oStringTable.getStringId("IDS_RATE_US") + "!", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface oDialog, int nWhich)
			{
				Intent oIntent = new Intent(Intent.ACTION_VIEW);
				oIntent.setData(Uri.parse(Globals.Instance().getAndroidAppUrl()));
				startActivity(oIntent);
			}
		});

		oBuilder.show();
	}

	/**
	 * Runs the self test over the documents that prepareTest collects from the current menu, with
	 * a cancelable progress dialog, and then shows the results.
	 */
	public class SelfTestTask extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog m_oProgressDialog;

		private volatile boolean m_bCancelled = false;

		@Override
		public void onPreExecute()
		{
			// The document count sets the progress maximum; with three documents the progress goes
			// 1, 2, 3.
			int nNumberOfDocuments = Globals.Instance().getDocumentDatabase().prepareTest(m_oCurrentMenu);

			m_oProgressDialog = new ProgressDialog(m_oThis.get());

			m_oProgressDialog.setTitle(Globals.Instance().getStringTable().getStringId("IDS_SELF_TEST"));
			m_oProgressDialog.setMessage(" ");
			m_oProgressDialog.setProgress(0);
			m_oProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			m_oProgressDialog.setMax(nNumberOfDocuments);

			m_oProgressDialog.setCanceledOnTouchOutside(false);

			m_oProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, Globals.Instance().getStringTable().getStringId("IDS_CANCEL"), new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int which)
				{
					// The volatile flag is read by the background loop on each pass, so a cancel
					// takes effect before the next document.
					m_bCancelled = true;
				}
			});

			m_oProgressDialog.show();
		}

		@Override
		public Void doInBackground(Void... arg0)
		{
			DocumentDatabase oDocumentDatabase = Globals.Instance().getDocumentDatabase();

			int nProgress = 0;
			while (!oDocumentDatabase.isTestFinished() && !m_bCancelled)
			{
				m_oProgressDialog.setProgress(++nProgress);
				
				// The path is read before nextTest(), so the message names the document about to
				// be tested.
				final String sDocumentTitle = CrDocument.getTitleFromPath(oDocumentDatabase.nextTestDocumentPath());

				m_oThis.get().runOnUiThread(new Runnable()
					{
						public void run()
						{
							m_oProgressDialog.setMessage(sDocumentTitle);
						}
					});

					oDocumentDatabase.nextTest();
			}

			return null;
		}

		@Override
		public void onPostExecute(Void v)
		{
			m_oProgressDialog.dismiss();

			// A cancelled run closes its dialog and shows no results.
			if (m_bCancelled)
			{
				return;
			}

			AlertDialog.Builder oBuilder = new AlertDialog.Builder(m_oThis.get());
			StringTable oStringTable = Globals.Instance().getStringTable();

			oBuilder.setTitle(oStringTable.getStringId("IDS_TEST_RESULTS"));

			oBuilder.setMessage(Globals.Instance().getDocumentDatabase().getTestResults());

			oBuilder.setPositiveButton(oStringTable.getStringId("IDS_OK"), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface oDialog, int nWhich)
				{
				}
			});

			oBuilder.show();
		}
	}

	/**
	 * Asks once for the application language until one has been chosen; the title uses English
	 * because no language has been chosen yet.
	 */
	private void checkApplicationLanguage()
	{
		if (Globals.Instance().getUserOptions().isApplicationLanguageSelected())
		{
			return;
		}

		AlertDialog.Builder oBuilder = new AlertDialog.Builder(this);
		StringTable oStringTable = Globals.Instance().getStringTable();

		oBuilder.setTitle(oStringTable.getEnglishStringId("IDS_SELECT_PREFERRED_LANGUAGE"));

		String[] asItems =
			{
				Language.Type.ENGLISH.toString(),
				Language.Type.ARABIC_IN_ARABIC
			};

		// English, at index 0, is preselected, and a tap stores the choice at once; index 1 means
		// Arabic.
		oBuilder.setSingleChoiceItems(asItems, 0, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface oDialog, int nWhich)
			{
				Globals.Instance().getUserOptions().setApplicationLanguage(nWhich == 1 ? Language.Type.ARABIC : Language.Type.ENGLISH);
			}
		});

		oBuilder.setPositiveButton(oStringTable.getStringId("IDS_OK"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface oDialog, int nWhich)
			{
			}
		});

		AlertDialog oDialog = oBuilder.create();

		oDialog.setCanceledOnTouchOutside(false);

		// Any dismissal, by OK or by back, marks the language as chosen and rebuilds the screen
		// and left menu so the new language applies.
		oDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface oDialog)
			{
				//
				// Ready to use new application language
				//
				Globals.Instance().getUserOptions().setApplicationLanguageSelected();
				refresh();
				initMenus();
			}
		});

		oDialog.show();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu oMenu)
	{
		//
		// Toggle the sliding menu when the options menu is requested.
		//
		toggle();

		return super.onPrepareOptionsMenu(oMenu);
	}

	@Override
	public void onConfigurationChanged(Configuration oConfig)
	{
		SdCard.log("DocumentMenuActivity.onConfigurationChanged()");

		if (CopticReader.Instance().isInitialized())
		{
			init();
		}

		super.onConfigurationChanged(oConfig);
	}

	public static void armDownMenuItem(MenuItem oMenuItem)
	{
		s_oArmedDownMenuItem = oMenuItem;
	}

	private static void armUpMenuItem(MenuItem oMenuItem)
	{
		s_oArmedUpMenuItem = oMenuItem;
	}

	/**
	 * Started by a long press on the header. It reads a table from a network address and grants
	 * the export permission when a row for this device is enabled.
	 */
	public class OnUnlockTask extends AsyncTask<Void, Void, Void>
	{
		private boolean m_bConnectionError = false;
		private boolean m_bAuthorized = false;

		@Override
		public void onPreExecute()
		{
			Toast.makeText(m_oThis.get(), Globals.Instance().getStringTable().getStringId("IDS_CONNECTING_TO_SERVER"), Toast.LENGTH_LONG).show();
		}

		/**
		 * Any value that is not an integer counts as 0, so only "1" or an equivalent such as "01"
		 * counts as enabled.
		 */
		private int getInteger(String sValue)
		{
			try
			{
				return Integer.parseInt(sValue);
			}
			catch (Exception oException)
			{
				return 0;
			}
		}

		@Override
		public Void doInBackground(Void... params)
		{
			try
			{
				// The address comes from a system property and falls back to a built-in default;
				// the whole body is read line by line.
				URL url = new URL(System.getProperty("copticreader.authorization.url", "https://sheets.googleapis.com/v4/spreadsheets/YOUR_SPREADSHEET_ID/values/Sheet1?alt=json&key=YOUR_API_KEY"));
                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader oBufferedReader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);

                String sLine = null;
                StringBuilder oStringBuilder = new StringBuilder();

                while ((sLine = oBufferedReader.readLine()) != null)
                {
                	oStringBuilder.append(sLine + "\n");
                }

                in.close();
                urlConnection.disconnect();
                
                String sContent = oStringBuilder.toString();
                
                try
                {
	                JSONObject oJSONObject = new JSONObject(sContent);
	                JSONArray oValues = oJSONObject.getJSONArray("values");
	            
	                String sDeviceId = Globals.Instance().getDeviceId().getUniqueDeviceId();
	                
	                // The permission is cleared before scanning, so a device no longer listed as
	                // enabled loses it.
	                Globals.Instance().getUserOptions().setExportPermission(false);

	                oValues.length();

	                // Row 0 is skipped; in each later row column 1 holds the enabled flag and
	                // column 5 the device id, and the first enabled match grants permission.
	                for (int nIndex = 1; nIndex < oValues.length(); nIndex++)
	                {
	                	JSONArray oRow = oValues.getJSONArray(nIndex);
	                	
	                	String sEnabled = oRow.getString(1);
	                	String sDeviceAndroidId = oRow.getString(5);
	                	
	                	boolean bEnabled = getInteger(sEnabled) == 1;

	                	if (sDeviceAndroidId.equals(sDeviceId) && bEnabled)
	                	{
	                    	Globals.Instance().getUserOptions().setExportPermission(true);
	                    	m_bAuthorized = true;
	                		
		                	break;
	                	}
	                }
                }
                catch (JSONException oJSONException)
                {
                }
			}
			catch (Exception oException)
			{
				// Any other failure, such as a network or read error, is reported as a connection
				// failure.
				m_bConnectionError = true;
			}

			return null;
		}

		@Override
		public void onPostExecute(Void v)
		{
			if (m_bConnectionError)
			{
				Toast.makeText(m_oThis.get(), Globals.Instance().getStringTable().getStringId("IDS_COULD_NOT_CONNECT"), Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(m_oThis.get(), Globals.Instance().getStringTable().getStringId(m_bAuthorized ? "IDS_DEVICE_AUTHORIZED" : "IDS_NOT_AUTHORIZED"), Toast.LENGTH_LONG).show();
				
				if (m_bAuthorized)
				{
					// On success the screen is rebuilt.
					refresh();
				}
			}
		}
	}
}
