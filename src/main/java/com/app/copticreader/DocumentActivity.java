/*
 * Shows one document in a WebView inside a sliding-menu frame and serves as the "Controller"
 * object that the page's JavaScript calls back into. Every time the activity starts, OnStartTask
 * runs: onPreExecute builds the views on first use and shows a splash, doInBackground initializes
 * the app and parses and opens the document, and onPostExecute or the JavaScript callbacks
 * (onScrolledToTag, onPresentationSlidesCreated, checkDocumentLoaded) remove the splash. In slide
 * show mode, taps and keys page through slides instead of scrolling. onPause asks the document to
 * save its position, JavaScript answers through onStateSaved, and onStop stops waiting for that
 * answer. Shared flags are read and written across the UI thread, the background task and the
 * JavaScript bridge, partly under a lock on DocumentActivity.class.
 */
package com.app.copticreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.copticreader.fragment.MenuListFragment;
import com.app.copticreader.fragment.SlidingFragmentActivity;
import com.app.copticreader.fragment.SlidingMenu;
import com.app.copticreader.fragment.TableOfContentsFragment;

import java.util.ArrayList;

public class DocumentActivity extends SlidingFragmentActivity
{
	/**
	 * Intent extra keys: PATH selects the document that getCurrentDocument looks up,
	 * SHOW_RELATED_LINKS is forwarded to the related-links menu, and CACHED_DOCUMENT is forwarded
	 * to restoreLocation.
	 */
	public static final String PATH = "Path";
	public static final String SHOW_RELATED_LINKS = "ShowRelatedLinks";
	public static final String CACHED_DOCUMENT = "CachedDocument";
	
	// State variables
	private boolean m_bBackProcessed = false;
	/**
	 * Set once by initDocument; while false, onPreExecute inflates the layout and wires views, and
	 * startUpdateDocument takes the splash title from the path instead of the open document.
	 */
	private boolean m_bDocumentInitialized = false;
	/**
	 * Cleared by startUpdateDocument and set by checkDocumentLoaded or endLoadProgress; while
	 * false, back presses and searches are ignored and onPageFinished keeps polling.
	 */
	private boolean m_bPageLoaded = false;
	/**
	 * Kept between searches so the search dialog opens prefilled with the previous query.
	 */
	private String m_sSearchText = "";
	/**
	 * True only while the last search reported at least one match; a back press then closes the
	 * search toolbar instead of leaving.
	 */
	private boolean m_bSearchResultsVisible = false;
	/**
	 * Once true, saveDocumentState does nothing; startUpdateDocument resets it and onStop or the
	 * no-history runnable sets it.
	 */
	private boolean m_bDocumentSaved = false;
	/**
	 * Total match count from onTextFound, shown as the second number in the "n of total" search
	 * text.
	 */
	private int m_iNumTextFoundResults = 0;
	/**
	 * Cleared when a save is requested, set again when JavaScript replies through onStateSaved or
	 * when onStop gives up waiting.
	 */
	private boolean m_bDoneSavingDocument;
	/**
	 * Set together by onNavigateToNoHistoryDocument and consumed by the next onPause, which hands
	 * them to DocumentMenuActivity instead of saving state.
	 */
	private String m_sNavigatingPath;
	private CrDocument m_oNavigatingDocument;
	private boolean m_bNavigatingToRelatedLink;
	
	// Controllers
	private DocumentView m_oWebView;
	/**
	 * Receives the WebView's touch events from the listener set in initView.
	 */
	private GestureDetector m_oGestureDetector;
	
	// Views
	private SplashScreenDialog m_oProgress;
	/**
	 * Search toolbar controls, looked up by installSearchButtons and cleared in onDestroy.
	 */
	private ImageButton m_oPreviousButton;
	private ImageButton m_oNextButton;
	private Button m_oDoneButton;
	private TextView m_oSearchResults;
	/**
	 * Slide show rectangle; onDown swallows presses inside its vertical span while it is visible.
	 */
	private View m_oSlideShowRectangleView;

	// Fragments
	private MenuListFragment m_oLeftMenu;
	/**
	 * Right-hand sliding menu, opened as the secondary menu; its index is refreshed through
	 * onTableOfContents.
	 */
	private TableOfContentsFragment m_oTocMenu;
	
	// Callbacks
	private Runnable m_oOnNavigateToNoHistoryDocument;

	/**************************************************************************
	/*	Activity Methods
	/**************************************************************************/
	@Override
	public void onDestroy()
	{
		SdCard.log("DocumentActivity.onDestroy()");
		
		m_sSearchText = null;
		m_oPreviousButton = null;
		m_oNextButton = null;
		m_oDoneButton = null;
		m_oSearchResults = null;

		// The WebView is detached from the layout before destroy() so nothing in the view tree
		// keeps a destroyed WebView; the other references are dropped so the activity does not
		// hold its views.
		RelativeLayout oMainView = (RelativeLayout)findViewById(R.id.main);
		oMainView.removeView(m_oWebView);
		m_oWebView.destroy();
		m_oWebView = null;
		m_oSlideShowRectangleView = null;
		m_oProgress = null;
		m_oGestureDetector = null;
		m_oLeftMenu = null;
		m_oTocMenu = null;

		m_oOnNavigateToNoHistoryDocument = null;
		
		super.onDestroy();
	}
	
	/**
	 * Installs the crash logger first so that failures during creation are logged too, then resets
	 * the per-instance flags.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Initialize exception logging
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
		super.onCreate(savedInstanceState);
		SdCard.log("DocumentActivity.onCreate()");
		m_bBackProcessed = false;
		m_bDocumentInitialized = false;
		m_bPageLoaded = false;
		m_bSearchResultsVisible = false;
		m_bDocumentSaved = false;
		m_iNumTextFoundResults = 0;
		// Runs when a link opens a document without history. It captures the active document and
		// saves its scroll position once, then marks saving as finished so the following onPause
		// and onStop do not save again. It unparses the document so it is parsed fresh next time,
		// performs both halves of the back bookkeeping, and closes this activity.
		m_oOnNavigateToNoHistoryDocument = new Runnable ()
		{
			public void run ()
			{
				m_oSaveDocument = Globals.Instance().getActiveDocument();
				saveDocumentState(); // Save scroll position
				
				// No need to save state
				m_bDocumentSaved = true;
				m_bDoneSavingDocument = true;

				// Unparse document for recaching.
				getCurrentDocument().unparse();
				Globals.Instance().onPrepareBack();
				Globals.Instance().onFinalizeBack();
				DocumentActivity.this.finish();
			}
		};

		// On a fresh start the two menu fragments are created. After recreation the fragment
		// manager already holds them in the left and right frames, so they are looked up there
		// instead of being added a second time.
		if (savedInstanceState == null)
		{
			m_oLeftMenu = new MenuListFragment();
			m_oTocMenu = new TableOfContentsFragment();
		}
		else
		{
			m_oLeftMenu = (MenuListFragment) getFragmentManager().findFragmentById(R.id.fragment_menu_frame_left);
			m_oTocMenu = (TableOfContentsFragment) getFragmentManager().findFragmentById(R.id.fragment_menu_frame_right);
		}

		initFragments(m_oLeftMenu, m_oTocMenu);

		Window oWindow = getWindow();
		// Keeps the display awake while a document is open.
		oWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void initView()
	{	
		m_oSlideShowRectangleView = findViewById(R.id.slideshow_rectangle);
		
		m_oWebView = (DocumentView)findViewById(R.id.webview);		
		m_oWebView.init(this, m_oSlideShowRectangleView);
		// Exposes the @JavascriptInterface methods below to page script as window.Controller.
		// WebView runs these calls on its own background thread, which is why they post their work
		// with runOnUiThread.
		m_oWebView.addJavascriptInterface(this, "Controller");
		
		// In slide show mode, a tap outside a clickable tag pages the document instead of
		// scrolling, long presses are ignored, and presses the WebView does not need are consumed.
		m_oGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY)
			{
		    	UserOptions oUserOptions = Globals.Instance().getUserOptions();
		    	// Returning true marks the scroll as handled, so no scroll gesture is acted on
		    	// during a slide show.
		    	if (oUserOptions.isSlideShowMode())
		    		return true; // Use onSingleTapUp to advance page.

				return super.onScroll(e1, e2, distX, distY);
			}

			@Override
	        public boolean onSingleTapUp(MotionEvent e)
	        {
		    	UserOptions oUserOptions = Globals.Instance().getUserOptions();
		    	if (oUserOptions.isSlideShowMode())
		    		if (!getCurrentDocument().isOnClickableTag(e.getX(), e.getY()))
		    		{
			    		// A tap on the right half pages down and a tap on the left half pages up;
			    		// with a width of 1080, a tap at x = 700 is past 540 and pages down.
			    		if (e.getX() > (m_oWebView.getWidth() / 2))
			    			getCurrentDocument().pageDown();
			    		else
			    			getCurrentDocument().pageUp();
			    		return true; // Don't propagate
		    		}
	        	
	        	return super.onSingleTapUp(e);
	        }

			@Override
	        public boolean onDown(MotionEvent e)
	        {        				
		    	UserOptions oUserOptions = Globals.Instance().getUserOptions();
		    	// The else binds to the inner if. A press inside the visible rectangle, or
		    	// anywhere not on a clickable tag, returns true so the touch listener consumes it;
		    	// a press on a clickable tag falls through to false, leaving the WebView free to
		    	// follow the link.
		    	if (oUserOptions.isSlideShowMode())
		    		if (m_oSlideShowRectangleView.getVisibility() == View.VISIBLE
		    			&& (e.getY() >= m_oSlideShowRectangleView.getTop() && e.getY() <= m_oSlideShowRectangleView.getBottom()))
		    			return true; // Use onSingleTapUp
		    		else if (!getCurrentDocument().isOnClickableTag(e.getX(), e.getY()))
		    			return true; // Use onSingleTapUp to advance page.

	            return super.onDown(e);
	        }

			@Override
			public void onLongPress(MotionEvent e) 
			{
		    	UserOptions oUserOptions = Globals.Instance().getUserOptions();
		    	if (oUserOptions.isSlideShowMode())
		    		return;

				super.onLongPress(e);
			}
		});
		
		m_oWebView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// Suppress scrolling in slide show mode
		    	UserOptions oUserOptions = Globals.Instance().getUserOptions();
		    	// Move events are consumed before the gesture detector so the WebView never
		    	// scrolls during a slide show; every other event goes through the detector, whose
		    	// result decides whether the WebView also handles it.
		    	if (oUserOptions.isSlideShowMode() && event.getAction() == MotionEvent.ACTION_MOVE)
		    		return true; // Disable scrolling
				
				return m_oGestureDetector.onTouchEvent(event);
			}
		});
	
		m_oWebView.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// DPAD_DOWN: 20, DPAD_UP: 19
				// DPAD_LEFT: 21, DPAD_RIGHT: 22
				// PAGE_DOWN: 93, PAGE_UP: 92
				
				switch (keyCode)
				{
					case KeyEvent.KEYCODE_PAGE_UP:
					// In slide show mode the soft left and right keys page up and down like the
					// page and D-pad keys.
					case KeyEvent.KEYCODE_SOFT_LEFT:
					case KeyEvent.KEYCODE_DPAD_UP:
					case KeyEvent.KEYCODE_DPAD_LEFT:
						// Outside slide show mode the key is not consumed, so the WebView handles
						// paging keys and the D-pad itself.
						if (Globals.Instance().getUserOptions().isSlideShowMode())
							getCurrentDocument().pageUp();
						else
							return false;
						break;
					
					case KeyEvent.KEYCODE_PAGE_DOWN:
					case KeyEvent.KEYCODE_SOFT_RIGHT:
					case KeyEvent.KEYCODE_DPAD_DOWN:
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						if (Globals.Instance().getUserOptions().isSlideShowMode())
							getCurrentDocument().pageDown();
						else
							return false;
						break;
						
					default:
						return false; // Don't absorb handling
				}
				
				return true; // Key pressed has been handled
			}
		});
	}
	
	/**
	 * Wires the search toolbar: the arrow buttons step the document to the previous or next match,
	 * and Done closes search mode. Both labels use the menu typeface.
	 */
	private void installSearchButtons()
	{
		m_oPreviousButton = (ImageButton)findViewById(R.id.searchToolbar_backButton);
		m_oNextButton = (ImageButton)findViewById(R.id.searchToolbar_forwardButton);
		m_oDoneButton = (Button)findViewById(R.id.searchToolbar_doneButton);
		m_oSearchResults = (TextView)findViewById(R.id.searchToolbar_text);

		// Set text font to default font for toolbar elements
		m_oDoneButton.setTypeface(CopticReader.Instance().getMenuTypeface());
		m_oSearchResults.setTypeface(CopticReader.Instance().getMenuTypeface());

		m_oPreviousButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				getCurrentDocument().goToPrevious();
			}
		});

		m_oNextButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				getCurrentDocument().goToNext();
			}
		});

		m_oDoneButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				exitSearchMode();
			}
		});
	}

	private void installWebViewLinkHandler()
	{
		final DocumentActivity oThis = this;

		m_oWebView.setWebViewClient(new WebViewClient()
		{
			// Remove URL prefix
			private String getFilename(String sLink)
			{
				// Strips the local host prefix so the rest of the URL is the document path used by
				// the database; replaceAll treats the prefix as a regular expression, which this
				// prefix matches literally.
				return sLink.replaceAll("http://localhost/", "");
			}

			@Override
            public boolean shouldOverrideUrlLoading(WebView view, final String sUrl)
			{
				// Only URLs containing '@' are cross-references to other documents. Any other link
				// is handed to an ACTION_VIEW intent and the WebView does not load it.
				if (!sUrl.contains("@")) // No cross-reference found
				{
					// Force link to open in default browser.
					Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(sUrl));
					startActivity(intent);
					return true;
				}

            	// Wrap link in another runnable so that WebView isn't still processing.
				new Handler().post(new Runnable()
				{
					public void run()
					{
						String[] oArray = sUrl.split("@");
						String sLink = oArray[0]; // Path of document
						final String sPath = getFilename(sLink);

						final boolean bUseHistory = oArray.length == 1 ||
							oArray[1].equalsIgnoreCase("true");

						SdCard.log("Link Document clicked - sPath = " + sPath + " - bUseHistory = " + bUseHistory);
						DocumentMenuActivity.openDocument(oThis, sPath, bUseHistory, m_oOnNavigateToNoHistoryDocument, false);
					}
				});
				
				return true;
			}

			@Override
            public void onPageFinished(WebView view, String url)
            {
				SdCard.log("DocumentActivity.onPageFinished()");
                super.onPageFinished(view, url);
				// Keeps calling checkDocumentLoaded until m_bPageLoaded turns true, which happens
				// once the document reports its HTML loaded or endLoadProgress runs.
				while(m_bPageLoaded == false) // Page is fully loaded when m_bPageLoaded set to true
					checkDocumentLoaded(); // Check to see if document has been parsed
				SdCard.log("DocumentActivity.onPageFinished - m_bPageLoaded = true");
            }
		});
	}
	
	private CrDocument getCurrentDocument()
	{
		// Nothing is cached; each call looks up the document for the intent's PATH extra again, so
		// callers see whatever object the database holds for that path at that moment.
		return Globals.Instance().getDocumentDatabase().getDocumentByPath(getDocumentPathToLoad());
	}
	
	/**
	 * The bridge methods below forward their arguments unchanged to the current document on the UI
	 * thread.
	 */
	@JavascriptInterface
	public void scrollToSlideWithTagIndex(final int iTagIndex)
	{
		runOnUiThread(new Runnable() { public void run() { getCurrentDocument().scrollToSlideWithTagIndex(iTagIndex); } });
	}
	
	@JavascriptInterface
	public void addClickableTagToSlide(final int iLeft, final int iTop, final int iRight, final int iBottom)
	{
		runOnUiThread(new Runnable() { public void run() { getCurrentDocument().addClickableTagToSlide(iLeft, iTop, iRight, iBottom); } });
	}

	@JavascriptInterface
	public void addPresentationSlide(final int iTopTagIndex, final int iTopTagPosition,
		final boolean bTitleBreak, final int iInvisibleRegionHeight)
	{
		runOnUiThread(new Runnable() { public void run() { getCurrentDocument().addPresentationSlide(iTopTagIndex, iTopTagPosition, bTitleBreak, iInvisibleRegionHeight); } });
	}
	
	@JavascriptInterface
	public void scrollToSlideWithTagId(final String sTagId)
	{
		runOnUiThread(new Runnable() { public void run() { getCurrentDocument().scrollToSlideWithTagId(sTagId); } });		
	}

	@JavascriptInterface
	public void scrollToFoundText(final String sTagId, final int iTextPosition,
			final int iTextFoundCurrentResult, final int iScrollPosition, final int iWindowHeight)
	{
		runOnUiThread(new Runnable() { public void run() {
			StringTable oStringTable = Globals.Instance().getStringTable();
			// Builds the toolbar text from the current match, the total from onTextFound and the
			// localized IDS_OF and IDS_MATCHES strings; match 3 of 12 yields "3", IDS_OF, "12",
			// IDS_MATCHES, joined by spaces.
			String sNumResults = StringFormatter.getLocaleNumericString(iTextFoundCurrentResult) +
				" " + oStringTable.getStringId("IDS_OF") + " " + StringFormatter.getLocaleNumericString(m_iNumTextFoundResults) +
				" " + oStringTable.getStringId("IDS_MATCHES");
			m_oSearchResults.setText(sNumResults);
			getCurrentDocument().scrollToFoundText(sTagId, iTextPosition, iScrollPosition, iWindowHeight); 
		} });
	}

	@JavascriptInterface
	public void onHtmlLoaded()
	{
		runOnUiThread(new Runnable() { public void run() { getCurrentDocument().onHtmlLoaded(); } });
	}
	
	@JavascriptInterface
	public void onSectionToggled(final String sCookie, final boolean bIsOpen)
	{
		runOnUiThread(new Runnable() { public void run() { getCurrentDocument().onSectionToggled(sCookie, bIsOpen); } });
	}
	
	// Is called when document may have been parsed.
	public void checkDocumentLoaded()
	{
		// Does nothing until the document reports its HTML loaded. After that it builds the
		// presentation slides, marks the page loaded so onPageFinished stops polling, and restores
		// the saved location. The class lock keeps this from overlapping onStart, onStop or
		// saveDocumentState.
		synchronized(DocumentActivity.class)
		{
			SdCard.log("DocumentActivity.checkDocumentLoaded()");
			if (!getCurrentDocument().isHtmlLoaded())
				return;
			SdCard.log("DocumentActivity.checkDocumentLoaded() - HTML LOADED");
			
			getCurrentDocument().createPresentationSlides();
			
			m_bPageLoaded = true;

	        Bundle oBundle = getIntent().getExtras();
			boolean bCachedDocument = oBundle.getBoolean(CACHED_DOCUMENT);
			// When restoreLocation returns false, no onScrolledToTag callback will follow, so the
			// splash is removed here instead.
			if (!getCurrentDocument().restoreLocation(bCachedDocument))
			{
				SdCard.log("DocumentActivity.checkDocumentLoaded() - restoreLocation() "
		        	+ "returned false - bCachedDocument = " + bCachedDocument);
				endLoadProgress(); // No onScrolledTTag event to end progress
			}
	        
			// Check if webview error occured
			String sErrorMessage = m_oWebView.getErrorMessage();
			// getErrorMessage is expected to return a non-null string; any non-empty message is
			// turned into a CrException after the location has been restored.
			if (sErrorMessage.length() > 0)
			{
				SdCard.log("DocumentActivity.checkDocumentLoaded() - throwing WebView error: " + sErrorMessage);
				throw new CrException("WebView Error: " + sErrorMessage);
			}
		}
	}
	
	@JavascriptInterface
	public void onScrolledToTag()
	{
		// JavaScript calls this once the restored scroll position is reached, which ends the
		// splash.
		SdCard.log("DocumentActivity.onScrolledTTag()");
		runOnUiThread(new Runnable() { public void run() { endLoadProgress(); } });
	}

	private void exitSearchModeOnGuiThread()
	{
		// Lets code that is off the UI thread close search mode.
		runOnUiThread(new Runnable() { public void run() { exitSearchMode(); } });
	}

	private void exitSearchMode()
	{
		// Returns early when the toolbar is not showing, so repeated calls, for example from
		// onPause, have no effect. Otherwise it resets the match count, fades the toolbar out and
		// clears the highlights in the document.
		if (!m_bSearchResultsVisible)
			return;
			
		m_bSearchResultsVisible = false;
		m_iNumTextFoundResults = 0;
			
		showSearchButtons(false);
			
		getCurrentDocument().exitSearchMode();
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored while the document is loading. The first back after a search closes the
		// results, and only a later back leaves. m_bBackProcessed tells onPause and onStop to run
		// the back bookkeeping.
		if (!m_bPageLoaded)
			return;

		if (m_bSearchResultsVisible)
		{
			exitSearchMode(); // Exit search toolbar
			return;
		}

		m_bBackProcessed = true;
		super.onBackPressed();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onSearchRequested()
	{
		// Opens this activity's own search dialog, then lets the default search request proceed.
		onSearch();
		return super.onSearchRequested();
	}

	private void search()
	{
		// Only starts the search; the number of matches arrives later through onTextFound.
		CrDocument oDocument = getCurrentDocument();
		oDocument.findText(m_sSearchText);
	}

	/**************************************************************************
	/*	Load Document Page Methods
	/**************************************************************************/
	public void startUpdateDocument()
	{
		// Prepares a load or reload: clears the loaded and saved flags and any pending save, hides
		// the WebView, and paints the theme background behind it.
		ScreenManager.manage(this);
		m_bDocumentSaved = false;
		m_bPageLoaded = false;
		m_oSaveDocument = null;

		m_oWebView.setVisible(false);

		UserOptions oUserOptions = Globals.Instance().getUserOptions();
    	// The rectangle is hidden up front only outside slide show mode, so it does not flash
    	// before the page appears.
    	if (!oUserOptions.isSlideShowMode())
    		// Prevents any flashing of the slide show rectangle
    		m_oSlideShowRectangleView.setVisibility(View.GONE);
    	
		int iBackgroundColor = Globals.Instance().getThemeManager().getTheme().getViewBackground();
		m_oWebView.setBackgroundColor(iBackgroundColor);

		View oMainView = findViewById(R.id.main);
		oMainView.setBackgroundColor(iBackgroundColor);
		
		// In case we're reloading the document
		m_oProgress = null;
		// The condition reduces to "not initialized, or the open document is invalid". The first
		// load takes its title from the path because no document is open yet, while a reload of an
		// invalid document uses the open document's title. A valid reload shows no splash and
		// leaves m_oProgress null.
		if (!m_bDocumentInitialized
			|| (m_bDocumentInitialized && !getCurrentDocument().isValid()))
		{
			String sTitle = m_bDocumentInitialized
				? getCurrentDocument().getTitle()
				: CrDocument.getTitle(getDocumentPathToLoad());
			m_oProgress = new SplashScreenDialog(this, sTitle);
			m_oProgress.show(); 
		}
	}
	
    private void endLoadProgress()
    {
    	SdCard.log("DocumentActivity.endLoadProgress()");
    	
    	// Document is visible and doesn't require scroll adjustment
    	m_bPageLoaded = true;
		m_oWebView.setVisible(true);
    	
		// m_oProgress is null when startUpdateDocument decided no splash was needed.
		if (m_oProgress != null)
			m_oProgress.fadeOut();
    }

   	protected void updateFragmentSeasonBox()
    {
		// Posted to the UI thread because it is called from the background task; the left menu
		// shows the "icon" image of the document's menu item.
		runOnUiThread(new Runnable()
    	{
    		public void run()
        	{
		    	// Update season box
		    	MenuItem oMenuItem = getCurrentDocument().getMenuItem();
		    	String sIconPath = DocumentMenuActivity.getIconPath(oMenuItem, "icon");
				m_oLeftMenu.updateSeasonBox(sIconPath, true);
        	}
		});
    }
	
	private void checkSwitchLiturgyMenu()
	{
    	// The menus are rebuilt only for documents that carry either liturgy attribute, which is
    	// when the switch entry can appear.
    	if (isShowSwitchLiturgyMenu())
		runOnUiThread(new Runnable()
    	{
    		public void run()
        	{
    			initMenus();
        	}
		});
	}

	private void updateToc()
	{
		// Refreshes the table of contents from the parsed document and requests a new layout of
		// the main view.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				m_oTocMenu.update();
				
				View oMainView = findViewById(R.id.main);
				oMainView.requestLayout();
			}
		});
	}

	private void openCurrentDocument()
	{
		SdCard.log("DocumentActivity.openCurrentDocument()");
        // Parsing must come before opening in the WebView and before the menu and table of
        // contents updates, which read parser data. This method runs from the background task, so
        // its UI work is posted to the UI thread.
        getCurrentDocument().parse();
        getCurrentDocument().open(m_oWebView);        
        computeBehindWidth();

        checkSwitchLiturgyMenu();
        updateFragmentSeasonBox();

    	updateToc(); // Must happen after parse() for parser data.
	}

	/**************************************************************************
	/*	Search Results Navigation Methods
	/**************************************************************************/
	private void showSearchButtons(boolean bShow)
	{
		// Fades the toolbar between alpha 0 and 1 over 500 ms and keeps the final alpha. The
		// toolbar becomes VISIBLE when a fade-in starts and GONE when a fade-out ends, so a hidden
		// toolbar takes no space in the layout.
		Animation oAnimation = bShow? new AlphaAnimation(0.0f, 1.0f)
				: new AlphaAnimation(1.0f, 0.0f);

		oAnimation.setFillAfter(true);
		oAnimation.setFillEnabled(true);
		oAnimation.setDuration(500);
		final View oToolbar = findViewById(R.id.searchToolbar);
		final boolean bAnimVisible = bShow;
		oAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				if(!bAnimVisible)
					oToolbar.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation)
			{ }

			public void onAnimationStart(Animation animation)
			{
				if(bAnimVisible)
					oToolbar.setVisibility(View.VISIBLE);
			}
		});

		oToolbar.startAnimation(oAnimation);
	}

	/**************************************************************************
	/*	Menubar Methods
	/**************************************************************************/
	private void onSearch()
	{
		// Ignored while loading. The dialog is prefilled with the last query; Search stores the
		// typed text and starts the search, and Cancel does nothing.
		if (!m_bPageLoaded)
			return;
		
		showMainFragment(true);
		AlertDialog.Builder oAlert = new AlertDialog.Builder(this); 
		StringTable oStringTable = Globals.Instance().getStringTable();
		oAlert.setTitle(oStringTable.getStringId("IDS_SEARCH"));
		oAlert.setMessage(oStringTable.getStringId("IDS_TYPE_A_WORD"));

		// Set an EditText view to get user input 
		final EditText oInput = new EditText(this);
		oInput.setText(m_sSearchText);
		oAlert.setView(oInput);
		
		oAlert.setPositiveButton(oStringTable.getStringId("IDS_SEARCH"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
			  m_sSearchText = oInput.getText().toString();
			  search();
			}
		});

		oAlert.setNegativeButton(oStringTable.getStringId("IDS_CANCEL"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{ }
		});

		final AlertDialog oDialog = oAlert.create();
		// The dialog must exist before the listener is set, because the listener changes its
		// window's keyboard mode once the input field gains focus.
		oInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Show the soft keyboard once the input has focus
				if(hasFocus)
					oDialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);	
			}
		});
		
		oDialog.show();
	}

	private SeasonEvaluator getSeasonEvaluator()
	{
		return Globals.Instance().getSeasonEvaluator();
	}

    private boolean isStBasilLiturgy()
    {
    	// The current liturgy comes from the season evaluator's current-season test, not from the
    	// document.
    	return getSeasonEvaluator().isCurrentSeason(getSeasonEvaluator().getStBasilId());
    }
    
    private boolean isStGregoryLiturgy()
    {
    	return getSeasonEvaluator().isCurrentSeason(getSeasonEvaluator().getStGregoryId());
    }
	
    private void onSwitchLiturgyMenu()
	{
		SdCard.log("DocumentActivity.onSwitchLiturgyMenu()");
		// Swaps the two overrides: under St. Basil, Basil is turned off and Gregory on; in every
		// other case Basil is turned on and Gregory off.
		if (isStBasilLiturgy())
		{
			getCurrentDocument().setAttributeOverride(getSeasonEvaluator().getStBasilId(), false);
			getCurrentDocument().setAttributeOverride(getSeasonEvaluator().getStGregoryId(), true);
		}
		else
		{
			getCurrentDocument().setAttributeOverride(getSeasonEvaluator().getStBasilId(), true);
			getCurrentDocument().setAttributeOverride(getSeasonEvaluator().getStGregoryId(), false);
		}
		
		// Marks the active document invalid and reruns OnStartTask; because the document is
		// already initialized, doInBackground takes the isValid() branch and reopens it.
		Globals.Instance().getActiveDocument().invalidate();
		
		// Reload the document
	    runOnUiThread(new Runnable()
	    {
	    	public void run()
	    	{
	    	    OnStartTask oOnStartTask = new OnStartTask();
	    	    oOnStartTask.execute();
	    	}
	    });
	}

	// Called from JavaScript once the presentation slides have been created.
	@JavascriptInterface
	public void onPresentationSlidesCreated()
	{
		// The lock covers only the posting. On the UI thread the document is told first, then the
		// splash is removed.
		synchronized(DocumentActivity.class)
		{
			runOnUiThread(new Runnable()
		    {
		    	public void run()
		    	{
		    		getCurrentDocument().onPresentationSlidesCreated();
		    		endLoadProgress();
		    	}
		    });
		}
	}
	
	@JavascriptInterface
	public void onSwitchLiturgy(final String sClosestTagId)
	{
		runOnUiThread(new Runnable()
	    {
	    	public void run()
	    	{
	    		// The document handles the closest tag first; the overrides are then swapped and
	    		// the reload is started.
	    		getCurrentDocument().onSwitchLiturgy(sClosestTagId);
	    		onSwitchLiturgyMenu();
	    	}
	    });
	}

	private void updateTableOfContents()
	{
		// Asks the page for the current table of contents position; the page answers through
		// onTableOfContents.
		m_oWebView.loadUrl("javascript:onTableOfContents();");
	}
	
	@JavascriptInterface
	public void onTableOfContents(final int iIndex)
	{
		SdCard.log("DocumentActivity.onTableOfContents() - iIndex = " + iIndex);

		runOnUiThread(new Runnable()
	    {
	    	public void run()
	    	{
	    		// Marks the entry that the page reported as current in the table of contents menu.
	    		m_oTocMenu.setTocIndex(iIndex);
	    	}
	    });
	}
	
	@JavascriptInterface
	public void onTextFound(final int iNumResults)
	{
		runOnUiThread(new Runnable()
	    {
	    	public void run()
	    	{
	    		// The count is stored before the toolbar is shown. Zero matches hides the toolbar
	    		// and clears the visible flag, so back and onPause leave search mode alone.
	    		m_iNumTextFoundResults = iNumResults;
	    		m_bSearchResultsVisible = iNumResults != 0;
				showSearchButtons(m_bSearchResultsVisible);
	    	}
	    });
	}

	/**************************************************************************
	/*	Menu Methods
	/**************************************************************************/
	private boolean isShowSwitchLiturgyMenu()
	{
		// True when the document carries either the St. Basil or the St. Gregory attribute.
		return getCurrentDocument().isAttribute(getSeasonEvaluator().getStBasilId())
				|| getCurrentDocument().isAttribute(getSeasonEvaluator().getStGregoryId());
	}

	protected String getSwitchLiturgyMenuTitle()
	{
		// Returns null when neither liturgy is the current season.
		if (isStBasilLiturgy())
			return "Switch to St. Gregory";
		else if (isStGregoryLiturgy())
			return "Switch to St. Basil";
		else
			return null; // Shouldn't happen
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Pressing the menu key opens or closes the sliding menu.
		toggle();

		return super.onPrepareOptionsMenu(menu);
	}

	public void initMenus()
	{
		// Builds the left menu. "About" appears only outside the about-the-season document,
		// "Export" only with export permission, and the liturgy switch only when
		// isShowSwitchLiturgyMenu is true.
		ArrayList<MenuListFragment.MenuListItem> oListItems = new ArrayList<MenuListFragment.MenuListItem>();
		
		// Table of Contents
		oListItems.add(new MenuListFragment.MenuListItem("Table of Contents", R.drawable.ic_menu_goto,
			new Runnable()
			{
				@Override
				public void run()
				{
					getSlidingMenu().showSecondaryMenu();
				}
			}));

		// Open Calendar
		final DocumentActivity oThis = this;
		oListItems.add(new MenuListFragment.MenuListItem("Calendar", R.drawable.ic_menu_today,
			new Runnable()
			{
				@Override
				public void run()
				{
					startActivity(new Intent(oThis, OccasionListActivity.class));
				}
			}));
		
		// Settings
		oListItems.add(new MenuListFragment.MenuListItem("Settings", R.drawable.ic_menu_preferences,
			new Runnable()
			{
				@Override
				public void run()
				{
					Globals.Instance().setScrollToSavedDocumentPosition(); // Restore scroll position when returning
					startActivity(new Intent(oThis, ViewOptionsActivity.class));
				}
			}));

		// Search
		oListItems.add(new MenuListFragment.MenuListItem("Search", R.drawable.ic_menu_search,
			new Runnable()
			{
				@Override
				public void run()
				{
					onSearch();
				}
			}));
		
		if (!getCurrentDocument().isAboutTheSeason())
		{
			// About
			oListItems.add(new MenuListFragment.MenuListItem("About", R.drawable.ic_menu_about,
				new Runnable()
				{
					@Override
					public void run()
					{
						CopticReader.Instance().showAboutTheSeason(oThis);
					}
				}));
		}

		// Online Help
		oListItems.add(new MenuListFragment.MenuListItem("Online Help", R.drawable.ic_menu_help,
			new Runnable()
			{
				@Override
				public void run()
				{
					Intent intent = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse(Globals.Instance().getOnlineHelpUrl()));
					startActivity(intent);
				}
			}));

		// Export
		if (Globals.Instance().getUserOptions().hasExportPermission())
		{
			oListItems.add(new MenuListFragment.MenuListItem("Export", R.drawable.ic_menu_save,
				new Runnable()
				{
					@Override
					public void run()
					{
						CrDocument oDocument = Globals.Instance().getActiveDocument();
						String sFileName = oDocument.getTitle();
		    	        SdCard.log("Exporting Document " + sFileName);
		    	        // Writes the active document's exportable HTML to a file named after its
		    	        // title plus ".html".
		    	        SdCard.writeToDisk(sFileName + ".html", oDocument.getExportableHtml());
					}
				}));
		}

		// Switch Coptic Liturgies
		MenuListFragment.MenuListItem oSwitchLiturgyMenuItem = null;
		boolean bShowSwitchLiturgyMenu = isShowSwitchLiturgyMenu();
		if (bShowSwitchLiturgyMenu)
		{
			oSwitchLiturgyMenuItem = new MenuListFragment.MenuListItem(getSwitchLiturgyMenuTitle(), R.drawable.ic_menu_refresh,
				new Runnable()
				{
					public void run()
					{
						CrDocument oDocument = getCurrentDocument();
			        	oDocument.switchLiturgy();
					}
				});
		}

		// Set title of parent menu
		String sParentTitle = null;
    	// The parent title is the title of the document shown before this one. If there is none,
    	// it is the menu item's parent text plus the appended menu text; otherwise it stays null.
    	CrDocument oDocumentBefore = Globals.Instance().getDocumentBefore(getCurrentDocument());
    	MenuItem oMenuItem = getCurrentDocument().getMenuItem();
    	if (oDocumentBefore != null)
    		sParentTitle = oDocumentBefore.getTitle();
    	else if (oMenuItem != null)
    		sParentTitle = oMenuItem.getParent().getViewText() + Globals.Instance().getAppendedMenuText();

		// Related links receive the no-history runnable, so opening one without history saves this
		// document and finishes this activity.
		m_oLeftMenu.update(oListItems, DocumentMenuActivity.getRelatedLinksMenuItems(
			this, getCurrentDocument().getMenuItem(), getCurrentDocument().getPathNoExtension(),
			sParentTitle, oSwitchLiturgyMenuItem, m_oOnNavigateToNoHistoryDocument, 
			getIntent().getExtras().getBoolean(SHOW_RELATED_LINKS)));
	}
    
	/**
	 * JavaScript's reply to saveState. The location and cookie go to the document that was
	 * captured when the save was requested, and that reference is cleared so a late second reply
	 * changes nothing. The done flag is set whether or not a document was pending.
	 */
	@JavascriptInterface
	public void onStateSaved(final String sClosestTagId, final String sCookie)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (m_oSaveDocument != null)
				{
					m_oSaveDocument.onSaveLocation(sClosestTagId);
					m_oSaveDocument.setCookie(sCookie);
					m_oSaveDocument = null;
				}
				m_bDoneSavingDocument = true;
			}
		});
	}

	private void saveDocumentState()
	{
		// Returns immediately once the document is marked saved. Otherwise m_oSaveDocument must
		// already be set by the caller, as onPause and the no-history runnable do, because
		// saveState is called on it directly.
		synchronized(DocumentActivity.class)
		{
			if (m_bDocumentSaved)
				return;
			
			m_bDoneSavingDocument = false;
			m_oSaveDocument.saveState();
		}
	}
	
    /**
     * Document waiting for its onStateSaved reply; null when no reply is pending or onStop has
     * given up.
     */
    private CrDocument m_oSaveDocument;
	
	@Override
	protected void onPause()
	{
    	super.onPause();
		
    	// Search is closed first, and the active document is captured as the save target.
    	exitSearchMode();
    	m_oSaveDocument = Globals.Instance().getActiveDocument();

		// A recorded no-history navigation takes priority: it is handed to DocumentMenuActivity
		// and cleared, and no state is saved. Otherwise a back press or navigation to the
		// immediate document menu starts the back bookkeeping that onStop finishes, and the scroll
		// position is saved.
		if (m_oNavigatingDocument != null)
			DocumentMenuActivity.onNavigateToNoHistoryDocument(this,
				m_oNavigatingDocument, m_sNavigatingPath, m_bNavigatingToRelatedLink);
		else if (m_bBackProcessed
			|| DocumentMenuActivity.s_bNavigatingToImmediateDocumentMenu)
			Globals.Instance().onPrepareBack();

    	if (m_oNavigatingDocument != null)
    		m_oNavigatingDocument = null;
    	else
    		saveDocumentState();
	}
	
	@Override
	protected void onStop()
	{ 
		// If the save reply has not arrived by now, the pending document is dropped so a late
		// reply is ignored. Marking the document saved stops further saves until the next
		// startUpdateDocument. The back bookkeeping is completed here and the shared static flag
		// is reset.
		synchronized(DocumentActivity.class)
		{
			super.onStop();
			SdCard.log("DocumentActivity.onStop() - " + getCurrentDocument().getPath());
			if (!m_bDoneSavingDocument)
			{
				SdCard.log("DocumentActivity.onStop() - SAVE UNSUCCESSFUL");
				m_oSaveDocument = null;
				m_bDoneSavingDocument = true; // Don't wait any longer for save
			}
			
			m_bDocumentSaved = true;

			if (m_bBackProcessed || DocumentMenuActivity.s_bNavigatingToImmediateDocumentMenu)
				Globals.Instance().onFinalizeBack();
			DocumentMenuActivity.s_bNavigatingToImmediateDocumentMenu = false;
		}
	}
	
	private void setDoneButtonText()
	{
		// Don't attempt until app has been initialized
    	if (!CopticReader.Instance().isInitialized())
    		return;

		// initDocument calls this from the background task, so the button is set on the UI thread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Runs on the UI thread; the button label comes from the string table entry
				// IDS_DONE.
				m_oDoneButton.setText(Globals.Instance().getStringTable().getStringId("IDS_DONE"));
			}
		});
	}

    // Allow us to reinitialize the application in the event of an error.
   	private boolean initDocument()
    {
    	// Returns false once the document is already initialized. Returns true after the first
    	// open, meaning a fresh page is loading into the WebView and its callbacks will end the
    	// splash. If the app was not initialized, it is being restored, so the saved scroll
    	// position is requested before initializing.
    	SdCard.log("DocumentActivity.initDocument()");
    	if (m_bDocumentInitialized)
    		return false;

    	SdCard.log("DocumentActivity.initDocument() - m_bDocumentInitialized = false");
    	if (!CopticReader.Instance().isInitialized())
    	{
    		SdCard.log("DocumentActivity.initDocument() - REINITIALIZING APPLICATION!!");
    		Globals.Instance().setScrollToSavedDocumentPosition();
    	}
    	
		// Retrieve our settings
		CopticReader.Instance().initialize();

        // Set named string on Menu
		setDoneButtonText();
		
		CrDocument oDocument = getCurrentDocument();
		// The document becomes the active document before the season evaluator is updated and the
		// document is opened.
		Globals.Instance().setActiveDocument(oDocument);

       	getSeasonEvaluator().update(false);
        openCurrentDocument();

   		m_bDocumentInitialized = true;

        return true;
    }

	// Updates the menus from a background or GUI thread.
	private void updateFragments()
    {
    	// Posted to the UI thread because it is called from doInBackground. Opening the secondary
    	// menu asks the page for the current table of contents position.
    	runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			showMainFragment(false);
    			initMenus();
                computeBehindWidth();
                setOnOpenListener(new SlidingMenu.OnOpenListener()
                {
                	public void onOpen(int i)
                	{
                		// Only the secondary (table of contents) menu asks JavaScript for the
                		// current table of contents position.
                		if (i == SlidingMenu.SECONDARY_MENU)
                			updateTableOfContents();
                	}
                });
         	}
    	});
    }
    
    private String getDocumentPathToLoad()
    {
        // The intent must carry extras; the PATH value identifies the document in the database.
        Bundle oBundle = getIntent().getExtras();
        String sPath = oBundle.getString(PATH);
        
        return sPath;
    }
    
	/**************************************************************************
	/*	Flow methods.
	/**************************************************************************/
	   @Override
	    protected void onStart()
	    {	
			// Runs OnStartTask every time the activity starts, so returning from another screen
			// refreshes the document; the lock serializes this with checkDocumentLoaded,
			// saveDocumentState and onStop.
			CopticReader.Instance().resizeForNavigationBar(this);

	    	synchronized(DocumentActivity.class)
	    	{
				super.onStart();
				SdCard.log("DocumentActivity.onStart()");
				OnStartTask oOnStartTask = new OnStartTask();
			    oOnStartTask.execute();
	    	}
	    }
	    
	    /**
	     * onPreExecute prepares the views and splash on the UI thread, doInBackground opens the
	     * document, and onPostExecute decides who ends the splash and rethrows any failure.
	     */
	    public class OnStartTask extends AsyncTask<Void, Void, Void>
		{
			/**
			 * True when the document was opened into the WebView during this run; its page
			 * callbacks then end the splash instead of onPostExecute.
			 */
			private boolean m_bReloadingWebView = false;
			/**
			 * Exceptions caught in the background are stored here and rethrown from onPostExecute
			 * on the UI thread.
			 */
			private CrException m_oThrownException = null;		

		    @Override
		    public void onPreExecute()
		    {
				CopticReader.Instance().initialize();

				// The layout is inflated and wired only before the first initialization; later
				// runs reuse the existing views.
				if (m_bDocumentInitialized == false)
		        {
			        setContentView(R.layout.main);
			        initView();
			        installSearchButtons();        
			        installWebViewLinkHandler(); // Must be after m_oWebView has been instantiated
		        }
		        
		        setDoneButtonText();
		        m_oWebView.updateSlideshowParams();

		        startUpdateDocument();
		    }
		    
		    @Override
		    public Void doInBackground(Void... params)
			{
				try
				{
			        m_bReloadingWebView = initDocument();
	
			        if (!getCurrentDocument().isValid())
			        {
			        	SdCard.log("OnStartTask.doInBackground() - getCurrentDocument().isValid() returned false");
			        	m_bReloadingWebView = true;
			        	openCurrentDocument();
			        }

		    		// Finish init of the GUI fragments
			        updateFragments();
		        	updateFragmentSeasonBox();
				}
				catch (Exception e)
				{
					m_oThrownException = new CrException(e);
				}
				
				return null;
			}

		    @Override
		    public void onPostExecute(Void result)
		    {
				SdCard.log("DocumentActivity.onPostExecute()");
		    	// The splash is ended here when the task failed or nothing was reloaded; otherwise
		    	// it is left to the page callbacks.
		    	if (m_oThrownException != null || m_bReloadingWebView == false)
				{
					SdCard.log("DocumentActivity.onPostExecute() - ABOUT TO CALL endLoadProgress()");
					endLoadProgress(); // No onScrolledTTag event to end progress
				}
				
				if (m_oThrownException != null)
					throw m_oThrownException;
		    }
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig)
		{
			// Logs the change, then passes it to the default handling.
			SdCard.log("DocumentActivity.onConfigurationChanged()");
			super.onConfigurationChanged(newConfig);
		}
		
		/**************************************************************************
		/*	Helper methods.
		/**************************************************************************/
		public void onNavigateToNoHistoryDocument(CrDocument oNavigatingDocument,
			String sNavigatingPath, boolean bNavigatingToRelatedLink)
		{
			// Only records the target; the navigation itself happens in the next onPause.
			m_oNavigatingDocument = oNavigatingDocument;
			m_sNavigatingPath = sNavigatingPath;
			m_bNavigatingToRelatedLink = bNavigatingToRelatedLink;
		}
}
