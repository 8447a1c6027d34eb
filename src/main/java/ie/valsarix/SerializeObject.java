/*
 * Carries a saved project: a map from floss ID to pixel count, one floss ID per pixel, the pixel
 * colors, the image size and the brand mode. save() copies its arguments into this object's fields
 * and then writes the object itself to a .sng file; open() reads such a file and copies the result
 * into this object. StImage builds one to save a project and reads one back in its .sng
 * constructor.
 */
package ie.valsarix;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class SerializeObject implements Serializable {
    /**
     * Keys are floss ID strings and values Integer counts; the constructor creates it empty, and
     * save only adds entries, so a fresh object saves exactly the map it is given.
     */
    protected HashMap st;
    protected String[] locs;
    protected int width;
    protected int height;
    protected int mode;
    protected int[] pixels;

    protected SerializeObject(){
    	this.st = new HashMap();
    }

    // this could use a clone helper function, mmm.
    protected void save(HashMap st, 
                        String[] locs, 
                        int[] pixels, 
                        String name, 
                        String filePath, 
                        int width, 
                        int height, 
                        int mode){
        String k;
        Integer v;

        // New arrays, filled element by element below, so later changes to the caller's arrays do
        // not reach the saved data.
        this.locs = new String[locs.length];
        this.pixels = new int[pixels.length];

        for (Map.Entry entry : (Set<Map.Entry>) st.entrySet()) {
        	v = (Integer) entry.getValue();
        	k = (String) entry.getKey();
        	this.st.put(k, v);
        }

        for (int i = 0; i < this.locs.length; i++){
            this.locs[i] = locs[i];
        }
        for (int i = 0; i < this.pixels.length; i++){
            this.pixels[i] = pixels[i];
        }
        this.width = width;
        this.height = height;
        this.mode = mode;

        try {
            // No separator is inserted between filePath and name, so filePath must end with one;
            // StImage.save(name) passes a folder ending in /data/.
            FileOutputStream fileOut = new FileOutputStream(filePath + name + ".sng");
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            // None of the six fields is transient, so all of them are written.
            out.writeObject(this);
            out.close();
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    protected void open(String s){

    	SerializeObject temp;

        try {
            FileInputStream fileIn = new FileInputStream(s);
            ObjectInputStream in = new ObjectInputStream(fileIn) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String n = desc.getName();
                    // Only classes this object's fields can hold are accepted: Number appears
                    // because it is the serializable superclass of Integer, "[Ljava.lang.String;"
                    // is String[] and "[I" is int[]. Any other class aborts the read with
                    // InvalidClassException.
                    if (!n.equals(SerializeObject.class.getName())
                            && !n.equals("java.util.HashMap")
                            && !n.equals("java.lang.Integer")
                            && !n.equals("java.lang.Number")
                            && !n.equals("java.lang.String")
                            && !n.equals("[Ljava.lang.String;")
                            && !n.equals("[I")) {
                        throw new InvalidClassException(n, "unexpected class in project file");
                    }
                    return super.resolveClass(desc);
                }
            };
            // readObject runs before any field is touched, so if opening or reading fails, the
            // exception is printed and this object keeps its previous fields.
            temp = (SerializeObject)in.readObject();
            
            in.close();

            // The read object's data is copied into new arrays and a new map rather than shared
            // with temp.
            this.locs = new String[temp.locs.length];
            this.pixels = new int[temp.pixels.length];
            this.st = new HashMap();

            for (Map.Entry entry : (Set<Map.Entry>) temp.st.entrySet()) {
        	    Integer v = (Integer) entry.getValue();   
                String k = (String) entry.getKey();
                this.st.put(k, v);
            }

        	for (int i = 0; i < temp.locs.length; i++){
        		this.locs[i] = temp.locs[i];
        	}
        	for (int i = 0; i < temp.pixels.length; i++){
        		this.pixels[i] = temp.pixels[i];
        	}
        	this.width = temp.getWidth();
        	this.height = temp.getHeight();
            this.mode = temp.mode;
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    protected HashMap getHashMap(){
        return this.st;
    }
    protected String[] getLocs(){
        return this.locs;
    }
    protected int getWidth(){
        return width;
    }
    protected int getHeight(){
        return height;
    }

    
}
