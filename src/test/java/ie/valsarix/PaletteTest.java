/*
 * Tests that a Palette writes its floss IDs to a .ser file and reads them back in order, and that
 * both Palette and SerializeObject refuse a serialized file whose object is of another class. The
 * Intruder flag proves refusal: it only turns true if the stream actually deserializes that
 * object.
 */
package ie.valsarix;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;

import org.junit.Test;

public class PaletteTest {

	/**
	 * A class that no palette or project file may hold: reading it sets read.
	 */
	static class Intruder implements Serializable {
		/**
		 * Static, so the test can still see it after the stream has been handled.
		 */
		static boolean read = false;

		private void readObject(ObjectInputStream in) {
			read = true;
		}
	}

	@Test
	public void savesAndOpensFlossIds() throws Exception {
		File folder = Files.createTempDirectory("palette").toFile();
		Palette p = Palette.CMYK(Modes.DMC);
		p.add("anchor : 403");
		p.save(folder.getPath(), "cmyk");
		Palette back = new Palette();
		back.open(new File(folder, "cmyk.ser"));
		// CMYK(DMC) gives four IDs, and the added one makes five, at index 4.
		assertEquals(5, back.size());
		assertEquals("dmc : 310", back.get(0));
		assertEquals("anchor : 403", back.get(4));
		assertEquals(0, Palette.CMYK(Modes.MADEIRA).size());
		Stitcher st = new Stitcher(Sketch.running());
		Palette anchor = Palette.CMYK(Modes.ANCHOR);
		for (int i = 0; i < anchor.size(); i++)
			assertTrue(anchor.get(i), st.isValidID(anchor.get(i)));
	}

	@Test
	public void refusesFilesHoldingAnotherClass() throws Exception {
		File f = File.createTempFile("intruder", ".ser");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
		out.writeObject(new Intruder());
		out.close();

		Palette p = Palette.CMYK(Modes.DMC);
		p.open(f);
		SerializeObject so = new SerializeObject();
		so.open(f.getPath());

		assertFalse(Intruder.read);
		// The failed open leaves the palette's own four entries in place.
		assertEquals(4, p.size());
		assertNull(so.locs);
	}
}
