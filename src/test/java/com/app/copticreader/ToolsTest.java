/*
 * Robolectric tests that drive a document's reader tools: the table of contents, search, links,
 * switching liturgies, the saved place and the slide show. Each test opens a document through
 * AppDriver. It then calls the activity's page callbacks (onTableOfContents, onTextFound,
 * onSwitchLiturgy, onStateSaved, addPresentationSlide) directly, standing in for the page's
 * replies. Most checks compare the last javascript: URL loaded into the web view with the call the
 * activity should send, or read the views' visibility and scroll position.
 */
package com.app.copticreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest
{
	@After
	public void finishAll()
	{
		AppDriver.finishAll();
	}

	private static String lastScript(DocumentActivity oDocument)
	{
		// The activity talks to the page by loading javascript: URLs, so the last loaded URL is
		// the last call it made to the page.
		return AppDriver.webView(oDocument).getLastLoadedUrl();
	}

	private static void chooseFromMenu(DocumentActivity oDocument, String sRow) throws Exception
	{
		// Called first so the left menu list holds the rows for the current state, such as which
		// liturgy to switch to, before a row is found by its text.
		oDocument.onPrepareOptionsMenu(null);
		AppDriver.clickRow(AppDriver.menuList(oDocument, R.id.fragment_menu_frame_left), sRow);
		AppDriver.settle();
	}

	/** The id of the row that shows the text. */
	private static String idOf(String sHtml, String sText)
	{
		// Cuts the page at the first occurrence of the text and keeps the last span opening tag
		// before it, which is the row holding the text. For "<span id='R1' >A<span id='R2'
		// class='TOC' >B" and "B" the result is R2. It returns null when no such tag comes first.
		// If the text is absent, indexOf gives -1 and substring throws.
		Matcher oMatcher = Pattern.compile("<span id='([A-Z][0-9a-f]+)' (class='TOC' )?>").matcher(sHtml.substring(0, sHtml.indexOf(sText)));
		String sId = null;
		while (oMatcher.find())
			sId = oMatcher.group(1);
		return sId;
	}

	@Test
	public void tableOfContentsListsTitlesAndScrolls() throws Exception
	{
		DocumentActivity oDocument = AppDriver.openDocument(AppDriver.launch(), "prayers/Morning Prayer");
		chooseFromMenu(oDocument, "Table of Contents");
		assertEquals(View.VISIBLE, oDocument.findViewById(R.id.fragment_menu_frame_right).getVisibility());
		assertEquals("javascript:onTableOfContents();", lastScript(oDocument));

		ListView oToc = AppDriver.menuList(oDocument, R.id.fragment_menu_frame_right);
		// Row 0 is the Top row and the document's titles follow it.
		assertEquals(4, oToc.getAdapter().getCount());
		assertEquals("Top", AppDriver.rowText(oToc, 0));
		assertEquals("Psalm of Praise", AppDriver.rowText(oToc, 2));
		// The top row's view, reused for a title with a second line, keeps its place beside the
		// check column and is no longer centred.
		View oRow = oToc.getAdapter().getView(2, oToc.getAdapter().getView(0, null, oToc), oToc);
		assertEquals(View.VISIBLE, oRow.findViewById(R.id.text2).getVisibility());
		RelativeLayout.LayoutParams oParams = (RelativeLayout.LayoutParams) oRow.findViewById(R.id.text1).getLayoutParams();
		assertEquals(R.id.checkImage, oParams.getRule(RelativeLayout.LEFT_OF));
		// getRule returns 0 for a rule that isn't set, so this checks that vertical centring was
		// removed.
		assertEquals(0, oParams.getRule(RelativeLayout.CENTER_VERTICAL));

		// The page's index 1 marks list row 2, one past it, because the Top row comes first.
		oDocument.onTableOfContents(1);
		AppDriver.settle();
		assertEquals(2, oToc.getCheckedItemPosition());

		AppDriver.clickRow(oToc, "Prayer of Thanksgiving");
		assertEquals("javascript:scrollToTocIndex('2');", lastScript(oDocument));
		// Choosing a title closes the right pane.
		assertEquals(View.GONE, oDocument.findViewById(R.id.fragment_menu_frame_right).getVisibility());
	}

	@Test
	public void searchHighlightsAndStepsThroughMatches() throws Exception
	{
		DocumentActivity oDocument = AppDriver.openDocument(AppDriver.launch(), "prayers/Morning Prayer");
		chooseFromMenu(oDocument, "Search");
		// The Search choice opens a dialog whose content view is the EditText for the word.
		AlertDialog oDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(oDialog).getView()).setText("praise");
		oDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		// The typed word goes to the page quoted inside the highlight call.
		assertEquals("javascript:MyApp_HighlightAllOccurencesOfString('praise');", lastScript(oDocument));

		View oToolbar = oDocument.findViewById(R.id.searchToolbar);
		// With zero matches the toolbar stays hidden.
		oDocument.onTextFound(0);
		AppDriver.settle();
		assertEquals(View.GONE, oToolbar.getVisibility());

		oDocument.onTextFound(4);
		AppDriver.settle();
		// Drives the toolbar's show animation at the current time before its visibility is read.
		oToolbar.getAnimation().getTransformation(SystemClock.uptimeMillis(), new android.view.animation.Transformation());
		assertEquals(View.VISIBLE, oToolbar.getVisibility());
		// The third argument, 2, becomes the current match number; the total, 4, comes from
		// onTextFound.
		oDocument.scrollToFoundText("R7", 100, 2, 0, 800);
		AppDriver.settle();
		assertEquals("2 of 4 matches", AppDriver.text(oDocument, R.id.searchToolbar_text));

		AppDriver.click(oDocument, R.id.searchToolbar_forwardButton);
		// The arrow buttons only ask the page to move; the page answers through scrollToFoundText.
		assertEquals("javascript:goToNext();", lastScript(oDocument));
		AppDriver.click(oDocument, R.id.searchToolbar_backButton);
		assertEquals("javascript:goToPrevious();", lastScript(oDocument));

		// Back closes the toolbar first, and leaves the document only then.
		oDocument.onBackPressed();
		assertEquals("javascript:MyApp_RemoveAllHighlights();", lastScript(oDocument));
		assertFalse(oDocument.isFinishing());
	}

	@Test
	public void linksOpenDocumentsWithOrWithoutHistory() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		DocumentActivity oLiturgy = AppDriver.openDocument(oMenu, "liturgies/The Liturgy");
		WebView oWebView = (WebView) oLiturgy.findViewById(R.id.webview);

		// The text after @ chooses history: true keeps this document open beneath the linked one.
		// The path is URL-decoded, so %20 becomes a space. Returning true means the app handles
		// the link itself.
		assertTrue(AppDriver.webView(oLiturgy).getWebViewClient().shouldOverrideUrlLoading(oWebView, "http://localhost/liturgies/The%20Offertory@true"));
		AppDriver.settle();
		assertFalse(oLiturgy.isFinishing());
		DocumentActivity oOffertory = AppDriver.startNext(oLiturgy, DocumentActivity.class);
		assertTrue(AppDriver.loadPage(oOffertory).contains("The priest chooses the Lamb"));

		// Without history the linked document takes this one's place.
		AppDriver.webView(oOffertory).getWebViewClient().shouldOverrideUrlLoading(oWebView, "http://localhost/liturgies/The%20Liturgy@false");
		AppDriver.settle();
		assertTrue(oOffertory.isFinishing());
		AppDriver.pause(oOffertory);
		// The started intent carries the linked name with the .cr extension added, under the PATH
		// extra.
		assertEquals("liturgies/The Liturgy.cr", shadowOf(oOffertory).getNextStartedActivity().getStringExtra(DocumentActivity.PATH));

		AppDriver.webView(oLiturgy).getWebViewClient().shouldOverrideUrlLoading(oWebView, "https://example.org/hymns");
		// A link to an outside host becomes an ACTION_VIEW intent with the URL unchanged.
		Intent oIntent = shadowOf(oLiturgy).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, oIntent.getAction());
		assertEquals("https://example.org/hymns", oIntent.getDataString());
	}

	@Test
	public void switchLiturgyKeepsThePlace() throws Exception
	{
		DocumentActivity oDocument = AppDriver.openDocument(AppDriver.launch(), "liturgies/The Liturgy");
		String sHtml = AppDriver.html(oDocument);
		// The page first holds only the St. Basil anaphora.
		assertTrue(sHtml.contains("Anaphora of St. Basil"));
		assertFalse(sHtml.contains("Anaphora of St. Gregory"));

		chooseFromMenu(oDocument, "Switch to St. Gregory");
		assertEquals("javascript:switchLiturgy();", lastScript(oDocument));
		// The page reports the reader's place: inside the St. Basil part.
		oDocument.onSwitchLiturgy(idOf(sHtml, "Who dwells in the highest"));
		AppDriver.settle();

		sHtml = AppDriver.loadPage(oDocument);
		assertTrue(sHtml.contains("Anaphora of St. Gregory"));
		assertFalse(sHtml.contains("Anaphora of St. Basil"));
		// The place inside St. Basil maps to the start of the St. Gregory part in the rebuilt
		// page.
		assertEquals("javascript:scrollToTagById('" + idOf(sHtml, "Anaphora of St. Gregory") + "');", lastScript(oDocument));
		oDocument.onPrepareOptionsMenu(null);
		// Row 1 of the menu now offers the way back.
		assertEquals("Switch to St. Basil", AppDriver.rowText(AppDriver.menuList(oDocument, R.id.fragment_menu_frame_left), 1));
	}

	@Test
	public void leavingSavesThePlaceAndReopeningReturnsThere() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		DocumentActivity oDocument = AppDriver.openDocument(oMenu, "prayers/Morning Prayer");
		String sPlace = idOf(AppDriver.html(oDocument), "Praise Him, all His angels");
		oDocument.onBackPressed();
		AppDriver.pause(oDocument);
		// Leaving asks the page for its state; the place and cookie arrive later through
		// onStateSaved.
		assertEquals("javascript:saveState();", lastScript(oDocument));
		oDocument.onStateSaved(sPlace, "Sc=false;");
		AppDriver.stop(oDocument);
		// The cookie is stored under the document's path with .cr added.
		assertEquals("Sc=false;", Globals.Instance().getUserOptions().getDocumentCookie("prayers/Morning Prayer.cr"));

		CopticReader.Instance().open(oMenu, "prayers/Morning Prayer", true);
		DocumentActivity oReopened = AppDriver.startNext(oMenu, DocumentActivity.class);
		AppDriver.loadPage(oReopened);
		// Reopening scrolls to the id that onStateSaved reported.
		assertEquals("javascript:scrollToTagById('" + sPlace + "');", lastScript(oReopened));
	}

	/** A finger's tap, as the window hands it to the page's touch listener. */
	private static void tap(View oView, float x, float y)
	{
		long lNow = SystemClock.uptimeMillis();
		View.OnTouchListener oListener = shadowOf(oView).getOnTouchListener();
		// A down and an up at the same point, 20 ms apart, make one tap.
		oListener.onTouch(oView, MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, x, y, 0));
		oListener.onTouch(oView, MotionEvent.obtain(lNow, lNow + 20, MotionEvent.ACTION_UP, x, y, 0));
		// Runs anything the touch handling posted to the main thread, so the scroll has happened
		// before the caller checks it.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	@Test
	public void slideShowPagesBetweenSlides() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		Globals.Instance().getUserOptions().setSlideShowMode(true);
		Globals.Instance().clearAllDocuments();
		CopticReader.Instance().open(oMenu, "prayers/Morning Prayer", true);
		DocumentActivity oDocument = AppDriver.startNext(oMenu, DocumentActivity.class);
		// A key pressed while the page loads, before it has any slides, leaves the reader on the first.
		View oWebView = oDocument.findViewById(R.id.webview);
		// The key listener is read through View's private mListenerInfo, because the test has no
		// public getter for it.
		View.OnKeyListener oKeys = ReflectionHelpers.getField(ReflectionHelpers.getField(oWebView, "mListenerInfo"), "mOnKeyListener");
		// The key is still consumed while no slides exist.
		assertTrue(oKeys.onKey(oWebView, KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN)));
		AppDriver.loadPage(oDocument);
		assertEquals("javascript:createPresentationSlides();", lastScript(oDocument));

		// The page measures its slides and reports them.
		oDocument.addClickableTagToSlide(0, 0, 40, 40);
		// The second argument is each slide's scroll offset: 0, 800 and 1600.
		oDocument.addPresentationSlide(0, 0, true, -1);
		oDocument.addPresentationSlide(3, 800, false, 120);
		oDocument.addPresentationSlide(6, 1600, true, -1);
		oDocument.onPresentationSlidesCreated();
		AppDriver.settle();

		// Taps on the right edge and on the left edge of the page.
		tap(oWebView, oWebView.getWidth() + 200, 100);
		assertEquals(800, oWebView.getScrollY());
		assertEquals(View.VISIBLE, oDocument.findViewById(R.id.slideshow_rectangle).getVisibility());
		tap(oWebView, 0, 100);
		assertEquals(0, oWebView.getScrollY());
		// A tap on a link or a section title is left to the page.
		tap(oWebView, 20, 20);
		assertEquals(0, oWebView.getScrollY());

		// Keys, as the window hands them to the page's key listener; paging stops at the last slide.
		for (int iKey : new int[] {KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_PAGE_DOWN})
			assertTrue(oKeys.onKey(oWebView, iKey, new KeyEvent(KeyEvent.ACTION_DOWN, iKey)));
		AppDriver.settle();
		assertEquals(1600, oWebView.getScrollY());
	}
}
