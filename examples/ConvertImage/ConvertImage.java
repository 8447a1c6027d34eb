import ie.valsarix.Floss;
import ie.valsarix.StImage;
import ie.valsarix.Stitcher;
import processing.core.PApplet;
import processing.core.PImage;

/**
 * Converts a picture in this sketch's data/ folder to thread colours, saves the project as
 * data/<name>.sng, lists the flosses and draws the picture beside the converted image. Given a
 * .sng name instead, it reopens that project.
 * Usage: ConvertImage picture.png [DMC|NOTDMC|ANCHOR|NOTANCHOR|MADEIRA|NOTMADEIRA|ALL]
 */
public class ConvertImage extends PApplet {

	static String file;
	static String modeName;
	Stitcher stitcher;
	StImage converted;
	PImage picture;

	public void setup() {
		stitcher = new Stitcher(this);
		for (int mode = 0; mode <= Stitcher.ALL; mode++)
			if (stitcher.getModeAsString(mode).equals(modeName)) stitcher.setMode(mode);

		converted = new StImage(stitcher, file);
		if (file.endsWith(".sng")) {
			picture = converted.getImage();
		} else {
			picture = loadImage(file);
			converted.convert();
			converted.save(file.substring(0, file.lastIndexOf('.')));
		}

		println(converted.amountOfColors() + " colours, mode " + stitcher.getModeAsString(converted.getMode()));
		for (Object o : converted.getAllFlosses().values()) {
			Floss f = (Floss) o;
			println(f.getID() + "  " + stitcher.getName(f.getCode(), f.getBrand()) + "  " + f.getCount());
		}
		size(converted.getWidth() * 2, converted.getHeight());
	}

	public void draw() {
		image(picture, 0, 0);
		image(converted.getImage(), converted.getWidth(), 0);
	}

	public static void main(String[] args) {
		file = args[0];
		if (args.length > 1) modeName = args[1];
		PApplet.runSketch(new String[] { "--sketch-path=" + System.getProperty("user.dir"), "ConvertImage" }, new ConvertImage());
	}
}
