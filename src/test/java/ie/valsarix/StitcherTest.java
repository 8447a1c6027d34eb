/*
 * Tests Stitcher: loading the floss table into per-brand palettes, keeping the mode in range,
 * finding the nearest thread for a mode, tie-breaking, and looking up IDs, names and codes. All
 * but two tests share one Stitcher built with no mode, which answers getClosest as if the mode
 * were ALL.
 */
package ie.valsarix;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class StitcherTest implements Modes {

	static Sketch s;
	static Stitcher st;

	@BeforeClass
	public static void start() throws Exception {
		s = Sketch.running();
		st = new Stitcher(s);
	}

	@Test
	public void loadsTheTableIntoBrandPalettes() {
		// One table row per line of the CSV.
		assertEquals(s.loadStrings("DMC_anchor_madeira_floss.csv").length, st.table.getRowCount());
		assertEquals(0xffc72b3b, st.getColor("dmc : 321"));
		// Index 4 of the DMC, not-Madeira and complete palettes all hold DMC 321.
		assertEquals(0xffc72b3b, st.dmcPalette[4]);
		assertEquals(0xffc72b3b, st.notMadeira[4]);
		assertEquals(0xffc72b3b, st.completePalette[4]);
		assertEquals(s.color(255), st.anchorPalette[1]); // anchor : 1 is stored as white
		assertEquals(st.dmcPalette[0], st.madeiraPalette[0]);
	}

	@Test
	public void fixesAHexNotStartingWithFf() throws Exception {
		// The test relies on the new Stitcher reading this one-row table from the sketch's data
		// folder, whose hex lacks the leading ff.
		File own = new File(s.dataPath("DMC_anchor_madeira_floss.csv"));
		s.saveStrings(own.getPath(), new String[] { "dmc,321,Red,199,43,59,00c72b3b,9046,0510" });
		try {
			assertEquals(0xffc72b3b, new Stitcher(s, DMC).getColor("dmc", "321"));
		} finally {
			// The file is deleted even on failure, so Stitchers built later read the usual table.
			own.delete();
		}
	}

	@Test
	public void choosesAModeInRange() {
		Stitcher m = new Stitcher(s, ANCHOR);
		assertEquals("ANCHOR", m.getModeAsString());
		m.setMode(NOTMADEIRA);
		// 7 and -1 are out of range and are ignored, so the mode stays NOTMADEIRA.
		m.setMode(7);
		m.setMode(-1);
		assertEquals(NOTMADEIRA, m.getMode());
		// Given -1 as an argument, getModeAsString answers "ALL".
		assertEquals("ALL", m.getModeAsString(-1));
		assertEquals("NOTDMC", m.getModeAsString(NOTDMC));
	}

	@Test
	public void findsTheNearestThreadOfTheMode() {
		int red = s.color(230, 20, 60);
		assertEquals("dmc : 666", st.getClosestID(red, DMC));
		assertEquals("anchor : 46", st.getClosestID(red, ANCHOR));
		assertEquals("madeira : 0210", st.getClosestID(red, MADEIRA));
		assertEquals(st.getColor("anchor : 46"), st.getClosest(red, NOTDMC));
		assertEquals(st.getClosest(red, ALL), st.getClosest(red));
		assertEquals("anchor : 46", st.getClosestID(red));
		// A colour is at distance 0 from itself.
		assertEquals(0.0, Stitcher.distanceToRGB(red, red), 0);
	}

	@Test
	public void namesBlackAndWhiteByMode() {
		int black = s.color(0), white = s.color(255);
		// For black and white, the answer depends on the brand the mode allows.
		assertEquals("anchor : 403", st.getClosestID(black, ANCHOR));
		assertEquals("anchor : 403", st.getClosestID(black, NOTDMC));
		assertEquals("madeira : 2400", st.getClosestID(black, MADEIRA));
		assertEquals("dmc : 310", st.getClosestID(black, DMC));
		assertEquals("anchor : 1", st.getClosestID(white, NOTDMC));
		assertEquals("madeira : 2401", st.getClosestID(white, MADEIRA));
		assertEquals("dmc : B5200", st.getClosestID(white, DMC));
	}

	@Test
	public void keepsTheEarlierEntryOnATie() {
		// Grey 0x80 is one step from both 0x7f and 0x81 on every channel, so the entry that comes
		// first in the palette wins.
		int grey = 0xff808080;
		int[] palette = { 0xff000000, 0xff7f7f7f, 0xff818181, 0xffffffff };
		assertEquals(0xff7f7f7f, Stitcher.getClosest(grey, palette));
		assertEquals(0xff818181, Stitcher.getClosest(grey, new int[] { 0xff000000, 0xff818181, 0xff7f7f7f }));
	}

	@Test
	public void looksAThreadUp() {
		// Brand and code are trimmed and their case is normalised into "brand : CODE".
		assertEquals("dmc : B5200", st.formatID(" DMC ", "b5200 "));
		assertEquals(s.color(255), st.getColor("DMC", "b5200"));
		// An ID that is not in the table gives black.
		assertEquals(s.color(0), st.getColor("dmc : 99999"));
		assertTrue(st.isValidID("dmc : 321"));
		assertTrue(st.isValidID("DMC:b5200"));
		// Without the colon the ID is invalid, and so is a brand-code pair the table does not
		// hold.
		assertFalse(st.isValidID("dmc 321"));
		assertFalse(st.isValidID("anchor : 321"));
		assertEquals("White", st.getName("blanc", "DMC"));
		assertEquals("Bright Red", st.getName("666", "dmc"));
		// A code looked up under a brand that does not have it gives an error string, not null.
		assertEquals("error: name not found", st.getName("666", "madeira"));
		int red = st.getColor("dmc : 321");
		assertEquals("321", st.getDmcCode(red));
		assertEquals("9046", st.getAnchorCode(st.getColor("anchor : 9046")));
		assertEquals("0510", st.getMadeiraCode(st.getColor("madeira : 0510")));
		assertEquals("error: code not found", st.getCode(red, "anchor"));
	}
}
