/*
 * Drives navigation between menu and document activities: icon grids and list submenus, the
 * sliding menu with its related links, the Home entry, and sibling links. Each step takes the
 * newly started activity with AppDriver.startNext, so a click must come before the startNext that
 * follows it. Several checks read the started intent's DocumentActivity.PATH or
 * DocumentMenuActivity.MENU extra instead of running the target, and parents are paused and
 * resumed to let them act on a finished child.
 */
package com.app.copticreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	@After
	public void finishAll()
	{
		AppDriver.finishAll();
	}

	/**
	 * Clicks the row at iPosition as the list would: the row view is built from the adapter, and
	 * the position is passed as both position and id.
	 */
	private static void tap(ListView oList, int iPosition)
	{
		oList.performItemClick(oList.getAdapter().getView(iPosition, null, oList), iPosition, iPosition);
	}

	@Test
	public void browseSubmenusAndOpenDocuments() throws Exception
	{
		DocumentMenuActivity oRoot = AppDriver.launch();

		// An icon-style submenu shows its grid.
		AppDriver.click(oRoot, R.id.item0_icon);
		DocumentMenuActivity oLiturgies = AppDriver.startNext(oRoot, DocumentMenuActivity.class);
		assertEquals("Liturgies", AppDriver.text(oLiturgies, R.id.content_title));
		assertEquals("The Liturgy", AppDriver.text(oLiturgies, R.id.item0_title));
		assertEquals("The Offertory", AppDriver.text(oLiturgies, R.id.item1_title));
		oLiturgies.onBackPressed();
		// Back finishes the submenu, leaving the root to take the next click.
		assertTrue(oLiturgies.isFinishing());

		// A list-style submenu shows rows; a row opens a submenu, then a document.
		AppDriver.click(oRoot, R.id.item1_icon);
		DocumentMenuActivity oPrayers = AppDriver.startNext(oRoot, DocumentMenuActivity.class);
		// A list-style submenu makes its list content visible instead of a grid.
		assertEquals(View.VISIBLE, oPrayers.findViewById(R.id.content_list).getVisibility());
		ListView oRows = (ListView) oPrayers.findViewById(R.id.document_menu_list);
		// Three rows, and the third, at index 2, is the Psalms submenu.
		assertEquals(3, oRows.getAdapter().getCount());
		assertEquals("Psalms", AppDriver.rowText(oRows, 2));
		tap(oRows, 2);
		DocumentMenuActivity oPsalms = AppDriver.startNext(oPrayers, DocumentMenuActivity.class);
		assertEquals("Psalms", AppDriver.text(oPsalms, R.id.content_title));
		tap((ListView) oPsalms.findViewById(R.id.document_menu_list), 0);
		Intent oIntent = shadowOf(oPsalms).getNextStartedActivity();
		assertEquals(DocumentActivity.class.getName(), oIntent.getComponent().getClassName());
		// The intent names the document file by its path with the .cr suffix.
		assertEquals("prayers/psalms/Psalm 150.cr", oIntent.getStringExtra(DocumentActivity.PATH));
	}

	@Test
	public void slidingMenuRelatedLinksGoHomeAndToSiblings() throws Exception
	{
		DocumentMenuActivity oRoot = AppDriver.launch();
		AppDriver.click(oRoot, R.id.item1_icon);
		DocumentMenuActivity oPrayers = AppDriver.startNext(oRoot, DocumentMenuActivity.class);
		AppDriver.clickRow((ListView) oPrayers.findViewById(R.id.document_menu_list), "Psalms");
		DocumentMenuActivity oPsalms = AppDriver.startNext(oPrayers, DocumentMenuActivity.class);

		// The options menu toggles the sliding menu.
		oPsalms.onPrepareOptionsMenu(null);
		assertEquals(View.VISIBLE, oPsalms.findViewById(R.id.fragment_menu_frame_left).getVisibility());
		// The fixed order is checked here; later clicks find rows by their text.
		ListView oMenu = AppDriver.menuList(oPsalms, R.id.fragment_menu_frame_left);
		assertEquals("Related Links", AppDriver.rowText(oMenu, 0));
		assertEquals("Home", AppDriver.rowText(oMenu, 1));
		assertEquals("Prayers Menu", AppDriver.rowText(oMenu, 2));
		assertEquals("Morning Prayer", AppDriver.rowText(oMenu, 3));
		assertEquals("Hymns of the Season", AppDriver.rowText(oMenu, 4));
		assertEquals("Options", AppDriver.rowText(oMenu, 5));
		assertEquals("Calendar", AppDriver.rowText(oMenu, 6));

		// Home unwinds every level down to the root menu.
		AppDriver.clickRow(oMenu, "Home");
		// Home finishes the current screen at once, while each parent finishes only when it is
		// paused and resumed in turn, and the root stays open.
		assertTrue(oPsalms.isFinishing());
		AppDriver.pauseAndResume(oPrayers);
		assertTrue(oPrayers.isFinishing());
		AppDriver.pauseAndResume(oRoot);
		assertTrue(!oRoot.isFinishing());

		// A sibling menu is opened from its parent.
		AppDriver.click(oRoot, R.id.item0_icon);
		DocumentMenuActivity oLiturgies = AppDriver.startNext(oRoot, DocumentMenuActivity.class);
		oLiturgies.onPrepareOptionsMenu(null);
		AppDriver.clickRow(AppDriver.menuList(oLiturgies, R.id.fragment_menu_frame_left), "Prayers Menu");
		// A sibling entry finishes the current menu; the parent starts the sibling when it resumes
		// and passes the menu name in the MENU extra.
		assertTrue(oLiturgies.isFinishing());
		AppDriver.pauseAndResume(oRoot);
		assertEquals("Prayers", shadowOf(oRoot).getNextStartedActivity().getStringExtra(DocumentMenuActivity.MENU));
	}

	@Test
	public void documentSlidingMenuOpensSiblingDocument() throws Exception
	{
		DocumentMenuActivity oRoot = AppDriver.launch();
		DocumentActivity oLiturgy = AppDriver.openDocument(oRoot, "liturgies/The Liturgy");
		oLiturgy.onPrepareOptionsMenu(null);
		ListView oMenu = AppDriver.menuList(oLiturgy, R.id.fragment_menu_frame_left);
		// In a document's sliding menu, row 1 offers the switch, so Home moves to row 2.
		assertEquals("Switch to St. Gregory", AppDriver.rowText(oMenu, 1));
		assertEquals("Home", AppDriver.rowText(oMenu, 2));
		AppDriver.clickRow(oMenu, "The Offertory");
		assertTrue(oLiturgy.isFinishing());
		// For a document, the sibling's intent is read from the finishing document itself after a
		// pause.
		AppDriver.pause(oLiturgy);
		Intent oIntent = shadowOf(oLiturgy).getNextStartedActivity();
		assertEquals("liturgies/The Offertory.cr", oIntent.getStringExtra(DocumentActivity.PATH));
	}
}
