package ie.valsarix;

import java.io.File;
import java.nio.file.Files;

import processing.core.PApplet;

/**
 * One sketch in a temporary sketch folder, started once and shared by the tests, as a Processing
 * sketch starts the library. It is never exit()ed: in Processing 2 that ends the JVM.
 */
public class Sketch extends PApplet {

	private static Sketch applet;

	public void setup() {
		size(100, 100);
		noLoop();
	}

	static synchronized Sketch running() throws Exception {
		if (applet == null) {
			File folder = Files.createTempDirectory("sketch").toFile();
			new File(folder, "data").mkdir();
			applet = new Sketch();
			PApplet.runSketch(new String[] { "--sketch-path=" + folder, "Sketch" }, applet);
			while (applet.frameCount == 0) Thread.sleep(10);
		}
		return applet;
	}
}
