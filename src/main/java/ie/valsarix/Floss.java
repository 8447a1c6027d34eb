package ie.valsarix;

import processing.core.PShape;
import processing.data.IntDict;
import processing.data.TableRow;

/**
 * A thread color read from one row of the Stitcher's table. It also carries the number of image
 * pixels that use it and an optional drawing symbol.
 */
public class Floss {

	// brand is henceforth the name of the company that makes the thread
	// for instance "dmc"
	// ID is the key to the Stitcher's flosslist
	// code is the unadulterated number (for instance, "3805")
	// color is the numeric color as PApplet would expect it

	private int count = 0; // the number of pixels in the image that use this color
	private int color;	   // this color as processing applet would expect it
	private int[] rgb;	   // rgb is an array factoring out the color channels
	private String code;	
	private String id;
	private String dmcCode;
	private String anchorCode;
	private String madeiraCode;	  // it is only a string so that it can be used as a lookup key
	private String name;
	private String brand;
	private IntDict pos;
	private StImage theImage;
	private PShape symbol = null;

	protected Floss(Stitcher context, String id){
		rgb = new int[3];
		makeFloss(context, id);
	}

	protected Floss(Stitcher context, StImage theImage, String id){
		rgb = new int[3];
		this.theImage = theImage;
		makeFloss(context, id);
	}



	private void makeFloss(Stitcher context, String id){
		this.id = id;
		// The count starts at 1 because a Floss is created for the first pixel that uses it.
		// convert() then calls increment() for each later pixel, and open paths replace the count
		// with setCount().
		this.count++;
		TableRow row = context.table.findRow(this.id, "id");
		color = row.getInt("color");
		brand = row.getString("brand");
		code = row.getString("code");
		// Only the field for this floss's own brand holds the id; the other two hold "brand :
		// code". Any brand other than dmc or anchor is stored as madeira.
		if (brand.equals("dmc")) {
			dmcCode = this.id;
			anchorCode = brand + " : " + code;
			madeiraCode = brand + " : " + code;
		} else if (brand.equals("anchor")) {
			dmcCode = brand + " : " + code;
			anchorCode = this.id;
			madeiraCode = brand + " : " + code;
		} else {
			dmcCode = brand + " : " + code;
			anchorCode = brand + " : " + code;
			madeiraCode = this.id;
		}
		name = row.getString("name");
		// Splits the packed ARGB int and drops alpha. For example, 0xFF336699 gives 0x33, 0x66,
		// 0x99.
		this.rgb[0] = (this.color >> 16) & 0xFF;
		this.rgb[1] = (this.color >>  8) & 0xFF;
		this.rgb[2] = this.color & 0xFF;
	}


	public void bindSymbol(PShape shape) {
		symbol = shape;
	}


	public PShape getSymbol() {
		return symbol;
	}


	protected void setCount(int newCount) {
		this.count = newCount;
	}


	protected void increment() {
		this.count++;
	}


	public int getCount(){
		return this.count;
	}


	public String getID(){
		return this.id;
	}


	public String getBrand(){
		return this.brand;
	}


	public String getCode(){
		return this.code;
	}


	public int getColor(){
		return this.color;
	}


	/**
	 * n must be 0, 1 or 2, as in RED, GREEN and BLUE from Modes. Any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getChannel(int n){
		return this.rgb[n];
	}


	/**
	 * Any brand other than the three named returns the id itself.
	 */
	protected String getClosestID(String brand) {
		if (brand.equals("dmc")) return dmcCode;
		else if (brand.equals("anchor")) return anchorCode;
		else if (brand.equals("madeira")) return madeiraCode;
		else return id; 
	}

}
