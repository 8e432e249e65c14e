/*
 * Tests season expressions evaluated by Seasons and the errors raised for unknown identifiers. The
 * assertions read ^ as and, ! as not, | as or, a dash as a span of Coptic month.day dates, and a
 * colon as a commemoration with one of its parts. isSupported reports whether each name is known
 * and appends unknown ones to the builder, and unknown season ids or missing files raise
 * CrException naming them.
 */
package com.app.copticreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeasonRulesTest
{
	@After
	public void finishAll()
	{
		AppDriver.finishAll();
	}

	@Test
	public void seasonExpressions() throws Exception
	{
		AppDriver.launch();
		Seasons oSeasons = Globals.Instance().getSeasons();
		AppDriver.setDate(2026, 3, 8, 10); // a Sunday of the Great Fast
		assertTrue(oSeasons.isSeason("GreatFast^Sundays"));
		assertFalse(oSeasons.isSeason("GreatFast^!Sundays"));
		assertTrue(oSeasons.isSeason("PentecostPeriod|Fasts"));
		assertTrue(oSeasons.isSeason("Meshir.1-Paremhotep.30"));
		assertFalse(oSeasons.isSeason("Thoout.1-Thoout.19"));

		StringBuilder sUnsupported = new StringBuilder();
		assertFalse(oSeasons.isSupported("GreatFast^Lent", sUnsupported, null));
		// Only the unknown name is written to the builder, not the whole expression.
		assertEquals("Lent", sUnsupported.toString());
		assertTrue(oSeasons.isSupported("Koiahk.1-Koiahk.30", new StringBuilder(), null));
		assertTrue(oSeasons.isSupported("ArchangelMichael:Doxology", new StringBuilder(), null));
		// Doxology is a known part of this commemoration, while Psali is not.
		assertFalse(oSeasons.isSupported("ArchangelMichael:Psali", new StringBuilder(), null));
	}

	@Test
	public void unknownIdsAreErrors() throws Exception
	{
		AppDriver.launch();
		try
		{
			Globals.Instance().getSeasonEvaluator().isCurrentSeason("Lent");
			fail();
		}
		catch (CrException e)
		{
			// The message names the lookup form isLent built from the id.
			assertTrue(e.getMessage().contains("isLent"));
		}
		try
		{
			XmlNodeParser.parse("encrypted_documents/system/Missing.cr");
			fail();
		}
		catch (CrException e)
		{
			assertTrue(e.getMessage().contains("Missing.cr"));
		}
	}
}
