/*
 * Produces a floss-color version of a source image by replacing each pixel with the nearest floss
 * color the Stitcher offers, and keeps a map from floss ID to Floss holding pixel counts. An
 * instance is built from a PImage or image file, which leaves the converted image blank until
 * convert runs, or from a .sng project file, which restores pixels, mode and counts directly.
 * Queries such as getID, getNumOfColor, getFloss and highlight read convertedImage and map its
 * colors back to IDs through the Stitcher. replaceWithClosest merges one floss into its nearest
 * remaining neighbour, and save writes a snapshot through SerializeObject.
 */
package ie.valsarix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PImage;

public class StImage implements Modes {

    private PApplet myParent;
    /**
     * Floss-color version of image; getID, highlight, replaceWithClosest and save all read it, so
     * it must be filled by convert or a .sng load first.
     */
    public PImage convertedImage;
    protected PImage image;
    protected int mode;
    /**
     * Set true only at the end of convert and of a .sng load.
     */
    protected boolean ready = false;
    protected boolean fromFile = false;
    private Stitcher context;
    /**
     * Maps a floss ID, as returned by context.getID, to its Floss, whose count is the number of
     * converted pixels with that color.
     */
    protected HashMap flosses;
    private int width;
    private int height;
    /**
     * Caches source color to converted color. convert() empties it first, so entries come only
     * from the mode of the current call.
     */
    protected HashMap lookup = new HashMap();

    public StImage(Stitcher context, PImage loadedImage, int mode){

        flosses = new HashMap();
        this.context = context;
        myParent = this.context.getParent();
        image = loadedImage;
        this.mode = mode;

        width = image.width;
        height = image.height;
        // Created blank at the source size; it stays empty until convert is called.
        convertedImage = myParent.createImage(image.width, image.height, PConstants.RGB);
    }

    public StImage(Stitcher context, PImage loadedImage){

        flosses = new HashMap();
        this.context = context;
        myParent = this.context.getParent();
        image = loadedImage;
        // Unlike the constructor above, mode comes from the Stitcher's current mode.
        mode = context.getMode();

        width = image.width;
        height = image.height;
        convertedImage = myParent.createImage(image.width, image.height, PConstants.RGB);
    }

    public StImage(Stitcher context, String path){
        this(context, path, context.getMode());
    }

    public StImage(Stitcher context, String path, int mode){

        // myParent is the main applet
        // this object lives in
        this.context = context;
        myParent = this.context.getParent();
        flosses = new HashMap();
        // path is taken relative to the sketch's data folder.
        String fullPath = myParent.sketchPath + "/data/" + path;
        System.out.println("path: " + fullPath);

        // A name ending in sng is treated as a saved project: images, mode and counts are rebuilt
        // from the file and no conversion is run.
        if (path.endsWith("sng")) {
            fromFile = true;
            SerializeObject so = new SerializeObject();
            so.open(fullPath);

            this.width = so.getWidth();
            this.height = so.getHeight();
            if (so.mode != this.context.getMode()){
                System.out.println("Mode changed from " + 
                                    this.context.getModeAsString() + 
                                    " to " + 
                                    this.context.getModeAsString(so.mode));
            }
            // The file's mode replaces the Stitcher's mode; the message above is printed only when
            // they differ.
            this.mode = so.mode;
            System.out.println("Serial file open called in constructor");
            
            System.out.println(so.locs[0]);

            try {
                this.convertedImage = myParent.createImage(this.width, this.height, PConstants.RGB);
                this.image = myParent.createImage(this.width, this.height, PConstants.RGB);
            } catch (Exception e){
                e.printStackTrace();
            }
            
            this.convertedImage.loadPixels();
            this.image.loadPixels();

            System.out.println("Pixel length: " + this.convertedImage.pixels.length);

            // Each converted pixel is rebuilt from its saved floss ID, while image takes the saved
            // pixel array, which save takes from convertedImage, so after loading both images hold
            // converted colors. The saved arrays need at least width times height entries.
            for (int i = 0; i < this.convertedImage.pixels.length; i++){
                convertedImage.pixels[i] = this.context.getColor(so.locs[i]);
                image.pixels[i] = so.pixels[i];
            } 

            System.out.println("finished pixels loop");

            this.convertedImage.updatePixels();
            this.image.updatePixels();

            Integer v;
            String k;

            System.out.println("loop happening " + so.st.size() + " times");

            System.out.println("beginning keys loop");
            for (Map.Entry entry : (Set<Map.Entry>) so.st.entrySet()) {
                v = (Integer) entry.getValue();   
                k = (String) entry.getKey();

                // Floss's constructor already sets count to 1, so setCount replaces that with the
                // saved count.
                Floss f = new Floss(this.context, this, k);
                f.setCount(v);
                this.flosses.put(k, f);
            }
            System.out.println("There are " + this.flosses.size() + " flosses in this image");

            System.out.println("finished keys loop");
            this.ready = true;
            System.out.println(this.ready );
        }
        else {
            try {
                image = myParent.loadImage(fullPath);
                this.mode = mode;

                this.width = image.width;
                this.height = image.height;
                convertedImage = myParent.createImage(image.width, image.height, PConstants.RGB);

            } catch (Exception e){
                // Any exception while loading or sizing is reported and rethrown as a
                // RuntimeException naming the full path, so construction fails rather than leaving
                // image unset.
                System.out.println("exception caught " + e + "; perhaps it is not an image");
                throw new RuntimeException("could not load " + fullPath, e);
            }
        }

    }


    public Stitcher getStitcher(){
        return this.context;
    }


    public PImage getImage(){
        return convertedImage;
    }
 
    public int getMode(){
        return this.mode;
    }
    
    /**
     * Returns "ERROR" for coordinates outside the image, and null when the pixel's color has no ID
     * in the Stitcher.
     */
    public String getID(int x, int y){
        if (x < 0 || x >= convertedImage.width || y < 0 || y >= convertedImage.height) return "ERROR";
        int theColor = convertedImage.get(x, y);
        if (this.context.getID(theColor) == null) System.out.println("null found at " + x + ", " + y + " for " + PApplet.hex(theColor));
        return this.context.getID(theColor);
    }


    /**
     * The count comes from the Floss in the map, so it reflects the last convert, load or merge; a
     * color not in the image gives 0.
     */
    public int getNumOfColor(int theColor){

        String code = this.context.getID(theColor);
        System.out.println("this color is " + code);
        if (this.flosses.containsKey(code)) return ((Floss)this.flosses.get(code)).getCount();
        return 0;
    }

    
    public int getNumOfColor(int x, int y){  
        String code = this.getID(x, y);     
        if (!("ERROR".equals(code)) && this.flosses.containsKey(code)) return ((Floss)this.flosses.get(code)).getCount();
        else System.out.println("not in image");
        return 0;
    }

    /**
     * brand and code are joined by context.formatID into the same key form the map uses.
     */
    public int getNumOfColor(String brand, String code){

        code = this.context.formatID(brand, code);
        if (this.flosses.containsKey(code)) return ((Floss)this.flosses.get(code)).getCount();
        else System.out.println("not in image");
        return 0;
    }


    public int getHeight(){
        return height;
    }
    public int getWidth(){
        return width;
    }


    /**
     * Each highlight call scans every pixel, so the work grows as the number of flosses times the
     * pixel count.
     */
    public HashMap allMasks(){
        HashMap answer = new HashMap();
        Floss f;
        String code;
        String brand;

        for (Map.Entry pair : (Set<Map.Entry>) this.flosses.entrySet()) {
            f = (Floss) pair.getValue();
            brand = f.getBrand();
            code = f.getCode();
            answer.put(this.context.formatID(brand, code), highlight(brand, code));
        }
        return answer;
    }

    public HashMap getAllFlosses(){
        return this.flosses;
    }

    /**
     * The ID at (x, y) is split back into brand and code so the other overload can rebuild it.
     */
    public PImage highlight(int x, int y){
        
        String id = this.getID(x, y);
        return highlight(this.context.getBrand(id), this.context.getCode(id));
    }


    /**
     * Pixels whose ID matches are drawn in the floss color, all others, including pixels with no
     * ID, in its inverse. For example, a floss with red 16, green 32, blue 192 gives a reverse of
     * 239, 223, 63.
     */
    public PImage highlight(String brand, String code){

        String id = this.context.formatID(brand, code);

        PImage bitmap = this.myParent.createImage(this.convertedImage.width, 
                                                  this.convertedImage.height,
                                                  PConstants.RGB);
        bitmap.loadPixels();

        int chosenColor = context.getColor(id);
        int reverseColor = this.myParent.color(255.0f - this.myParent.red(chosenColor), 
                                                255.0f - this.myParent.green(chosenColor), 
                                                255.0f - this.myParent.blue(chosenColor));

        System.out.println("Thead color: " + PApplet.hex(chosenColor));
        System.out.println("Reversed color: " + PApplet.hex(reverseColor));

        for (int y = 0; y < this.convertedImage.height; y++) {
            for (int x = 0; x < this.convertedImage.width; x++){
                int currentBit = x + (y*bitmap.width);
                if (this.getID(x, y) != null) {
                    if (this.getID(x, y).equals(id)) bitmap.pixels[currentBit] = chosenColor;
                    else bitmap.pixels[currentBit] = reverseColor;
                }
                else {
                    System.out.println("Null found; using reverse");
                    bitmap.pixels[currentBit] = reverseColor;
                }
            }
        }
        bitmap.updatePixels();
        return bitmap;
    }

    public void setMode(int n){
        this.mode = n;
    }


    /**
     * Merges the floss with this color into the nearest other floss in the image: its count is
     * added to the target's and every converted pixel of the old color is repainted. For example,
     * removing a floss with 40 pixels whose nearest neighbour has 100 leaves that neighbour at
     * 140.
     */
    public void replaceWithClosest(int theColor){
        int[] list;
        String n = this.context.getID(theColor);
        if (this.flosses.containsKey(n)){
            int s = ((Floss)this.flosses.get(n)).getCount();
            // Removing first keeps the color from choosing itself as its own nearest match.
            this.flosses.remove(n);
            // the removed floss is no longer in the map, so every remaining color is a candidate
            list = this.getFlossesList();
            int result = Stitcher.getClosest(theColor, list);
            String newID = this.context.getID(result);
            Floss f = ((Floss)this.flosses.get(newID));
            f.setCount(f.getCount() + s);

            int colorToRemove = this.context.getColor(n);
            int replacementColor = this.context.getColor(newID);

            System.out.println("replacing " + this.context.getID(colorToRemove) + " with " + this.context.getID(replacementColor) + " ...");
            
            this.convertedImage.loadPixels();
            for (int y = 0; y < this.convertedImage.height; y++) {
                for (int x = 0; x < this.convertedImage.width; x++){
                    int currentBit = x + (y*this.convertedImage.width);
                    // Pixels are compared by exact color value, so only pixels holding exactly the
                    // removed floss color are repainted.
                    if (this.convertedImage.pixels[currentBit] == colorToRemove){
                        this.convertedImage.pixels[currentBit] = replacementColor;
                    }
                }
            }
            this.convertedImage.updatePixels();
        } else System.out.println("color not found in image");
    }

    public void replaceWithClosest(String id){
        this.replaceWithClosest(this.context.getColor(id));
    }

    public void replaceWithClosest(int x, int y){
        this.replaceWithClosest(convertedImage.get(x, y));
    }


    public int amountOfColors(){
        return this.flosses.size();
    }

    /**
     * Returns null when (x, y) is outside the image or its ID has no entry in the map.
     */
    public Floss getFloss(int x, int y){
        String id = this.getID(x, y);
        if (this.flosses.containsKey(id)) return ((Floss)this.flosses.get(id));
        return null;
    }



    public void replaceWithClosest(Floss f){

        // containsValue uses Floss.equals, which Floss does not override, so only the very Floss
        // object stored here matches.
        if (this.flosses.containsValue(f)) {
            this.replaceWithClosest(f.getColor());
        } else System.out.println("Specified Floss object is not in this StImage");
    }


    /**
     * One color per floss, in HashMap iteration order, so positions carry no meaning.
     */
    protected int[] getFlossesList(){
        int[] list = new int[this.flosses.size()];
        int n = 0;
        int r = 0;
        Map.Entry pairs;
        Iterator it = this.flosses.entrySet().iterator();
        while (it.hasNext()){
            pairs = (Map.Entry)it.next();
            r = ((Floss)pairs.getValue()).getColor();
            list[n] = r;
            n++;
        }
        return list;
    }

    /**
     * The array is one shorter than the map, so exactly one floss may have color c; flosses with
     * any other color fill it in iteration order.
     */
    protected int[] getFlossesListExcept(int c){
        int[] list = new int[this.flosses.size() - 1];
        int n = 0;
        Floss f;
        for (Map.Entry pair : (Set<Map.Entry>) this.flosses.entrySet()) {
            f = (Floss) pair.getValue();
            if (f.getColor() != c) {
                list[n] = f.getColor();
                n++;                
            }
        }
        return list;
    }


    public void convert(){
       convert(this.mode);
    }


    /**
     * Maps each source pixel to the nearest floss color allowed by mode. The lookup cache means
     * each distinct source color is searched only once per call. Counts start afresh each call.
     */
    public void convert(int mode){
        // mode is only passed to getClosest; this overload leaves this.mode unchanged.
        this.lookup.clear();
        this.flosses.clear();
        this.image.loadPixels();
        this.convertedImage.loadPixels();

        for (int y = 0; y < this.image.height; y++) {
            for (int x = 0; x < this.image.width; x++){
                int currentBit = x + (y*this.image.width);

                int newVal = 0;
                // Source colors are cached by value: for a 100 by 50 image with three distinct
                // colors, getClosest runs three times across the 5000 pixels.
                Integer k = new Integer(this.image.pixels[currentBit]);
                if (lookup.containsKey(k)) newVal = (Integer)lookup.get(k);
                else {
                    newVal = this.context.getClosest(this.image.pixels[currentBit], mode);
                    lookup.put(k, new Integer(newVal));
                }
                // nf is the floss ID of the chosen color; a new Floss counts itself once in its
                // constructor, so only later pixels of that color call increment.
                String nf = this.context.getID(newVal);
                try {
                    this.convertedImage.pixels[currentBit] = newVal;   
                } catch (Exception e) {
                    System.out.println("Exception caught: " + e);
                }

                // Counts add to the flosses this call has made so far.
                if (this.flosses.containsKey(nf)) ((Floss)this.flosses.get(nf)).increment();
                else this.flosses.put(nf, new Floss(this.context, this, nf));
            }
        }
        this.image.updatePixels();
        this.convertedImage.updatePixels();
        System.out.println("finished new Thread");
        // ready is set only after every pixel has been converted and counted.
        this.ready = true;
    }

    public void save(String name){
        // The default folder ends in a slash, which SerializeObject.save needs because it appends
        // name directly.
        this.save(name, this.myParent.sketchPath + "/data/");
    }

    /**
     * path must end with a separator. Counts, per-pixel IDs and pixels all come from the current
     * flosses map and convertedImage.
     */
    public void save(String name, String path){

        // collect the floss counts
        HashMap toSave = new HashMap();
        Floss f;
        Integer v;
        
        for (Map.Entry pair : (Set<Map.Entry>) this.flosses.entrySet()) {
            f = (Floss) pair.getValue();
            v = new Integer(f.getCount());
            toSave.put(f.getID(), v);
        }

        // save the ID's from the pixels themselves
        int size = this.convertedImage.pixels.length;
        // One ID per pixel, in the same row-major order as pixels, so the .sng constructor can
        // rebuild each pixel through context.getColor.
        String[] newIDs = new String[this.convertedImage.pixels.length];
        this.convertedImage.loadPixels();

        for (int i = 0; i < size; i++){
            newIDs[i] = this.context.getID(this.convertedImage.pixels[i]);
        }
        this.convertedImage.updatePixels();

        // All data is packed into one object, which
        // then serializes itself.
        SerializeObject obj = new SerializeObject();
        // SerializeObject copies these arrays before writing, so convertedImage is not shared with
        // the saved object.
        obj.save(toSave, newIDs, this.convertedImage.pixels, name, path, this.convertedImage.width, this.convertedImage.height, this.mode);
    } 
}
