/*
 * Collects floss ID strings in the order they are added, counts them per brand by their first
 * letter, and saves or restores the whole object with Java serialization. save() first derives
 * mode from those brand counts, and open() replaces list, mode and counts with what the file
 * holds. CMYK() builds a fixed four-color palette for the DMC or Anchor mode.
 */
package ie.valsarix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;

// This class saves and stores palettes.
// In its current state, it can be used to save
// a set of Floss IDs to local storage, provided
// there is data handling at calling scope.
public class Palette implements Serializable, Modes {

	private ArrayList list;
	private int mode;
	private int[] dam = new int[3];	// counts per brand: DMC, Anchor, Madeira


	public Palette(){
		list = new ArrayList();
		dam[0] = 0;
		dam[1] = 0;
		dam[2] = 0;
	}

	/**
	 * Any mode other than DMC or ANCHOR matches no case, so the palette comes back empty.
	 */
	public static Palette CMYK(int mode){
		Palette p = new Palette();

		switch (mode) {
			case DMC :
				p.add("dmc : 310");
				p.add("dmc : 3805");
				p.add("dmc : 3846");
				p.add("dmc : 973");
			break;
			case ANCHOR :
				p.add("anchor : 403");
				p.add("anchor : 62");
				p.add("anchor : 1090");
				p.add("anchor : 297");
			break;
		}
		return p;
	}

	public int size(){
		return this.list.size();
	}

	public String get(int i){
		return (String)this.list.get(i);
	}


	/**
	 * Brand is read from the first character only, so "dmc : 310" adds to dam[0]; an ID that
	 * starts with any other letter is stored but counted for no brand.
	 */
	public void add(String id){
		list.add(id);
		switch (id.charAt(0)) {
			case 'd'    : dam[0]++; break;
			case 'a'    : dam[1]++; break;
			case 'm'    : dam[2]++; break;
		}
	}

	public void open(File f){
		Palette t;

		try {
			FileInputStream fileIn = new FileInputStream(f);
			ObjectInputStream in = new ObjectInputStream(fileIn) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String n = desc.getName();
					// Only the palette class and the types its fields use may be read; any other
					// class name stops deserialization with InvalidClassException.
					if (!n.equals(Palette.class.getName())
							&& !n.equals("java.util.ArrayList")
							&& !n.equals("java.lang.String")
							&& !n.equals("[I")) {
						throw new InvalidClassException(n, "unexpected class in palette file");
					}
					return super.resolveClass(desc);
				}
			};
			// readObject runs before any field is assigned, so a failed open or read is printed
			// and leaves this palette unchanged.
			t = (Palette)in.readObject();
            
			in.close();
			// list, mode and the brand counts in dam are all taken from the file.
			this.list = new ArrayList(t.list);
			this.mode = t.mode;
			this.dam = t.dam;
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public void save(String filePath, String name){
		this.mode = this.modeFromBrands();
		try {
			// Writes to filePath/name.ser; the separator is added here, so filePath should not end
			// with one.
			FileOutputStream fileOut = new FileOutputStream(filePath + "/" + name + ".ser");
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(this);
			out.close();
		} catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * For example, counts {2, 0, 1} set d and m only, giving NOTANCHOR; with every count at zero
	 * it returns -1.
	 */
	private int modeFromBrands(){

		boolean d = false;
		boolean a = false;
		boolean m = false;

		if (dam[0] > 0) d = true;
		if (dam[1] > 0) a = true;
		if (dam[2] > 0) m = true;

		if (d && a && m) return ALL;
		if (d && a) return NOTMADEIRA;
		if (d && m) return NOTANCHOR;
		if (a && m) return NOTDMC;
		if (d) return DMC;
		if (a) return ANCHOR;
		if (m) return MADEIRA;
		return -1;
	}


}
