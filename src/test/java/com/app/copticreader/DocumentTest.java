/*
 * Checks the HTML rendered for documents: sections chosen by season and commemoration, role
 * labels, dimmed silent prayers, numbered paragraphs, collapsible sections, Bible readings, links
 * to other documents, inserted text and the About-the-Season page. Tests move the clock with
 * AppDriver.setDate and then reopen the same document, so each render reflects the date set just
 * before it. The private open helper chains openDocument and html, so each assertion reads one
 * string of HTML.
 */
package com.app.copticreader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest
{
	@After
	public void finishAll()
	{
		AppDriver.finishAll();
	}

	/**
	 * Opens the document at sPath from the given menu and returns the HTML it rendered.
	 */
	private static String open(DocumentMenuActivity oMenu, String sPath) throws Exception
	{
		return AppDriver.html(AppDriver.openDocument(oMenu, sPath));
	}

	@Test
	public void menuItemOpensRenderedDocument() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		// The fourth icon of the root grid is the Daily Readings entry; startNext then picks up
		// the activity that click started.
		AppDriver.click(oMenu, R.id.item3_icon);
		DocumentActivity oDocument = AppDriver.startNext(oMenu, DocumentActivity.class);
		// loadPage returns the HTML of the page the document activity loaded.
		String sHtml = AppDriver.loadPage(oDocument);
		assertTrue(sHtml.contains("In the beginning was the Word, and the Word was with God"));
		assertTrue(sHtml.contains("Daily Readings"));
	}

	@Test
	public void seasonsChooseWhatShows() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();

		AppDriver.setDate(2026, 3, 10, 10); // Great Fast
		// Same document at each date; only the date set before it decides which seasonal hymns
		// appear.
		String sHtml = open(oMenu, "prayers/Hymns of the Season");
		assertTrue(sHtml.contains("Lenten hymn"));
		assertFalse(sHtml.contains("Paschal hymn"));
		assertFalse(sHtml.contains("Annual hymn"));
		// Forced for its children, and a document attribute of this document.
		assertTrue(sHtml.contains("Nativity hymn"));
		assertTrue(sHtml.contains("Sung in the Raising of Incense."));
		// Only the child marked as forced is shown, not every sibling in its group.
		assertFalse(sHtml.contains("Vespers hymn"));

		AppDriver.setDate(2026, 5, 1, 10); // Holy Fifty Days
		sHtml = open(oMenu, "prayers/Hymns of the Season");
		assertFalse(sHtml.contains("Lenten hymn"));
		assertTrue(sHtml.contains("Paschal hymn"));
		assertFalse(sHtml.contains("Annual hymn"));

		AppDriver.setDate(2026, 8, 1, 10); // Epep 25: no season, no feast of the Archangel
		sHtml = open(oMenu, "prayers/Hymns of the Season");
		assertTrue(sHtml.contains("Annual hymn"));
		assertTrue(sHtml.contains("Doxology of the Archangel Michael")); // shown by default
		assertFalse(sHtml.contains("Koiahk praise"));
		assertFalse(sHtml.contains("Hymn of the New Year"));

		AppDriver.setDate(2026, 9, 15, 10); // Thoout 5
		// The New Year hymn, hidden at the earlier date, appears once the date moves forward.
		assertTrue(open(oMenu, "prayers/Hymns of the Season").contains("Hymn of the New Year"));
	}

	@Test
	public void rolesSilenceCommentsAndSections() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		String sHtml = open(oMenu, "prayers/Morning Prayer");
		assertTrue(sHtml.contains("Deacon:"));
		// Role labels are written per language, so the Arabic label sits beside the English one.
		assertTrue(sHtml.contains("الشعب:"));
		assertTrue(sHtml.contains("cleanse us of every defilement"));
		// Silent prayers are dimmed toward the page colour.
		assertTrue(sHtml.contains("color:#6D6C63"));
		assertTrue(sHtml.contains("The prayer begins with the sign of the cross."));
		// Numbered paragraphs; the refrain and conclusion are headed and not counted.
		assertTrue(sHtml.contains("(1/3) Praise the Lord from the heavens"));
		assertTrue(sHtml.contains("<u>Refrain</u>"));
		assertTrue(sHtml.contains("<u>Conclusion</u>"));
		// Antiphonal verses alternate their colour.
		assertTrue(sHtml.contains("color:#5F4C2F"));
		// Section titles toggle their bodies, open or closed by default.
		assertTrue(sHtml.contains("javascript:toggleSection("));
		// Both display states are present, so the document has sections open by default and
		// sections closed by default.
		assertTrue(sHtml.contains("style='display:block' class='SectionBorder'"));
		assertTrue(sHtml.contains("style='display:none' class='SectionBorder'"));
	}

	@Test
	public void readingsComeFromTheBibleDatabaseAndKatameros() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		String sHtml = open(oMenu, "readings/Daily Readings");
		// Each verse starts with its number in bold.
		assertTrue(sHtml.contains("<strong>3</strong> All things were made by him"));
		assertTrue(sHtml.contains("A reading from the Holy Gospel according to Saint John."));
		assertTrue(sHtml.contains("A reading from the epistle of our teacher Paul to the Romans."));
		assertTrue(sHtml.contains("Glory be to God forever. Amen."));
		// The reading ends at the sub-verse mark of verse 3.
		assertTrue(sHtml.contains("Concerning his Son Jesus Christ our Lord,"));
		assertFalse(sHtml.contains("seed of David"));
		// Arabic without its diacritics.
		assertTrue(sHtml.contains("في البدء كان الكلمة"));
		assertTrue(sHtml.contains("shepherds abiding in the field"));
		// The same reading also appears in Coptic, and a second reading starts at verse 2.
		assertTrue(sHtml.contains("Ϧⲉⲛ ⲧⲁⲣⲭⲏ"));
		assertTrue(sHtml.contains("<strong>2</strong> And the earth was without form"));

		// A psalm document also renders its text.
		assertTrue(open(oMenu, "prayers/psalms/Psalm 150").contains("Praise God in his sanctuary"));
	}

	@Test
	public void linksInsertedDocumentsAndAbout() throws Exception
	{
		DocumentMenuActivity oMenu = AppDriver.launch();
		String sHtml = open(oMenu, "liturgies/The Offertory");
		// The link target is URL-encoded, with its space written as %20 and a suffix after the @.
		assertTrue(sHtml.contains("<a class='linkDocument' href='liturgies/The%20Liturgy@false'>"));
		// Text from the inserted document appears inline in the page.
		assertTrue(sHtml.contains("Glory to the Father and the Son and the Holy Spirit."));

		AppDriver.setDate(2026, 12, 21, 10); // Koiahk 12
		// ABOUT_THE_SEASON is opened through the same path as any document.
		sHtml = open(oMenu, Globals.ABOUT_THE_SEASON);
		// The expected text is built at run time because it carries the device id held in Globals.
		assertTrue(sHtml.contains("<u>Coptic Reader</u><br>Device ID: " + Globals.Instance().getDeviceId().getUniqueDeviceId()));
		assertTrue(sHtml.contains("<li>Archangel Michael - "));
		// The page names the Coptic day whose readings are used, which differs from the date that
		// was set.
		assertTrue(sHtml.contains("Use Daily Readings From: Pashons 20"));
	}
}
