/*
 * Tests StImage on a tiny known picture: conversion to thread colours, looking up flosses and
 * their counts, highlight masks, merging a floss into its nearest other, and saving and reopening
 * a .sng project. One shared Sketch and Stitcher are built once in start(), and convert() gives
 * each test a freshly converted DMC image, so merges in one test never reach another.
 */
package ie.valsarix;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PImage;

public class StImageTest implements Modes {

	static Sketch s;
	static Stitcher st;
	StImage im;

	@BeforeClass
	public static void start() throws Exception {
		s = Sketch.running();
		st = new Stitcher(s);
	}

	/**
	 * 4 by 2: red, green, blue, yellow over grey, black, white and red again.
	 */
	static PImage picture() {
		PImage p = s.createImage(4, 2, Sketch.RGB);
		// Red appears twice, at (0,0) and (3,1), so eight pixels convert to seven distinct
		// flosses.
		p.pixels = new int[] { s.color(250, 0, 0), s.color(0, 120, 20), s.color(20, 60, 110), s.color(255, 225, 0),
				s.color(170), s.color(0), s.color(255), s.color(250, 0, 0) };
		return p;
	}

	@Before
	public void convert() {
		im = new StImage(st, picture(), DMC);
		im.convert();
	}

	@Test
	public void convertsAPictureFromTheDataFolder() {
		picture().save(s.dataPath("picture.png"));
		StImage a = new StImage(st, "picture.png", ANCHOR);
		a.convert();
		int total = 0;
		for (Object f : a.getAllFlosses().values())
			total += ((Floss) f).getCount();
		// Counts over all flosses add up to the eight pixels.
		assertEquals(8, total);
		assertEquals(7, a.amountOfColors());
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 4; x++)
				assertEquals(st.getColor(a.getID(x, y)), a.getImage().get(x, y));
		assertEquals("anchor : 46", a.getID(0, 0));
		a.setMode(DMC);
		a.convert();
		assertEquals("dmc : 666", a.getID(0, 0));
		assertEquals(7, a.amountOfColors());
		// A picture name that is not in the data folder makes the constructor throw.
		try {
			new StImage(st, "missing.png");
			fail();
		} catch (RuntimeException e) {
		}
	}

	@Test
	public void answersAboutAConvertedImage() {
		Floss red = im.getFloss(0, 0);
		assertEquals("dmc : 666", red.getID());
		// x = 4 is one past the last column of a width-4 image.
		assertEquals("ERROR", im.getID(4, 0));
		assertEquals(2, red.getCount());
		assertEquals(2, im.getNumOfColor(red.getColor()));
		assertEquals(2, im.getNumOfColor(3, 1));
		assertEquals(2, im.getNumOfColor("DMC", "666"));
		assertEquals(0, im.getNumOfColor(-1, 0));
		assertEquals(0, im.getNumOfColor(s.color(1, 2, 3)));
		assertEquals(im.getImage().get(3, 1), red.getColor());
		// DMC 666 has channels 227, 29, 66.
		assertEquals(227, red.getChannel(RED));
		assertEquals(66, red.getChannel(BLUE));
		// Counting follows the pixel's current colour, so a colour that matches no floss counts 0.
		im.getImage().set(1, 1, s.color(1, 2, 3));
		assertEquals(0, im.getNumOfColor(1, 1));
	}

	@Test
	public void masksOneFloss() {
		int red = im.getImage().get(0, 0);
		PImage mask = im.highlight(3, 1);
		assertEquals(red, mask.get(0, 0));
		assertEquals(red, mask.get(3, 1));
		// Pixels of every other floss take the inverse of the chosen colour, 255 minus each
		// channel: (28, 226, 189).
		assertEquals(s.color(255 - 227, 255 - 29, 255 - 66), mask.get(1, 0));
		assertEquals(s.color(255 - 227, 255 - 29, 255 - 66), mask.get(1, 1));

		HashMap masks = im.allMasks();
		// One mask per distinct floss, keyed by floss ID.
		assertEquals(7, masks.size());
		assertEquals(im.getImage().get(1, 0), ((PImage) masks.get(im.getID(1, 0))).get(1, 0));
	}

	@Test
	public void mergesAFlossIntoTheNearestOther() {
		int white = im.getImage().get(2, 1);
		// Grey merges into white, so colours drop from 7 to 6 and white now covers two pixels.
		im.replaceWithClosest(0, 1); // grey
		assertEquals(6, im.amountOfColors());
		assertEquals(white, im.getImage().get(0, 1));
		assertEquals(2, im.getNumOfColor(2, 1));
		im.replaceWithClosest(im.getFloss(1, 0));
		// Two more merges take the count from 6 to 4.
		im.replaceWithClosest("dmc : 973");
		assertEquals(4, im.amountOfColors());
	}

	@Test
	public void leavesTheImageAloneForWhatIsNotInIt() {
		int[] before = im.getImage().pixels.clone();
		im.replaceWithClosest(s.color(1, 2, 3));
		im.replaceWithClosest("dmc : 415");
		// A Floss object from another StImage changes nothing here, even though it is the same red
		// thread.
		im.replaceWithClosest(new StImage(st, picture(), DMC).getFloss(0, 0));
		assertArrayEquals(before, im.getImage().pixels);
		assertEquals(7, im.amountOfColors());
		assertEquals(2, im.getNumOfColor(0, 0));
	}

	@Test
	public void savesAndReopensAProject() {
		im.replaceWithClosest(0, 1);
		im.save("project");
		// The reopened project keeps the mode, the pixels and every floss count.
		StImage back = new StImage(st, "project.sng");
		assertEquals(DMC, back.getMode());
		assertArrayEquals(im.getImage().pixels, back.getImage().pixels);
		assertEquals(6, back.amountOfColors());
		for (Object f : im.getAllFlosses().values())
			assertEquals(((Floss) f).getCount(), back.getNumOfColor(((Floss) f).getBrand(), ((Floss) f).getCode()));
		assertEquals(im.getID(1, 0), back.getID(1, 0));
	}
}
