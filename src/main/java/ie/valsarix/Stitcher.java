package ie.valsarix;

import java.util.HashMap;

import processing.core.PApplet;
import processing.data.Table;
import processing.data.TableRow;

public class Stitcher implements Modes
{
	private PApplet myParent;
	protected Table table;
	/**
	 * -1 means no mode chosen, which falls through to the complete palette and "ALL".
	 */
	protected int theMode = -1;
	
	/**
	 * Sizes are the row counts per brand in the CSV: the "not" arrays sum two brands (447+369=816,
	 * 447+444=891, 444+369=813) and the complete one all three (1260). A CSV with more rows of a
	 * brand throws ArrayIndexOutOfBoundsException in setup.
	 */
	int dmcPalette[] = new int[447];
	int anchorPalette[] = new int[444];
	int madeiraPalette[] = new int[369];
	
	int notAnchor[] = new int [816];
	int notMadeira[] = new int [891];
	int notDmc[] = new int [813];
	int completePalette[] = new int [1260];
	
	HashMap<Floss, String> allThreads = new HashMap<Floss, String>();
	HashMap<String, Floss> allThreadsReversed = new HashMap<String, Floss>();
	
	public Stitcher(PApplet myParent)
	{
		this.myParent = myParent;
		setup();
	}
	
	public Stitcher(PApplet myParent, int theMode) //define a mode
	{
		this.theMode = theMode;
		this.myParent = myParent;
		setup();
	}

	private void setup() {
		
		int pixelCountDmc = 0;
		int pixelCountAnchor = 0;
		int pixelCountMadeira = 0;
		int altPixelCountAnchor = 0;
		int altPixelCountMadeira = 0;
		int altPixelCountDmc = 0;
		
		welcome();

		// Every line is read as data, with the code at index 1, the hex colour at index 6 and
		// cross codes at 7 and 8. Quotes are stripped before splitting, so no field may hold a
		// comma.
		String[] lines = myParent.loadStrings("DMC_anchor_madeira_floss.csv");
		table = new Table();
		
		table.addColumn("id");
		table.addColumn("brand");
		table.addColumn("code"); 
		table.addColumn("name");
		table.addColumn("dmc");
		table.addColumn("anchor");
		table.addColumn("madeira");
		table.addColumn("color");
		
		String[] parts;
		
		//fills the table, the palettes and the hashmaps from the csv lines
		for (int i = 0; i < lines.length; i++)
		{	
			//remove " " marks
			lines[i] = lines[i].replaceAll("\"", "");
			
			//split the items into an array
			parts = lines[i].split(",");
		
			//catches faulty formatting
			if (!parts[6].startsWith("ff") && !parts[6].startsWith("FF"))
			{
				// Replaces the first two hex digits with "ff" so the colour is opaque, e.g.
				// "00112233" becomes "ff112233".
				parts[6] = parts[6].substring(2);
				parts[6] = ("ff"+parts[6]);
				System.out.println("faulty formatting at " + parts[0] + " : " + parts[1]);

			}
			

			TableRow row = table.addRow();
			//note that the brand should already be in lowercase (data cleansing)
			row.setString("id", parts[0] + " : " + parts[1]);
			row.setString("brand", parts[0]);
			row.setString("name", parts[2]);
			row.setString("code", parts[1]);
			if (parts[0].equals("dmc"))
			{
				row.setString("dmc", parts[1]);
				row.setString("anchor", parts[7]);
				row.setString("madeira", parts[8]);
			}
			else if (parts[0].equals("anchor"))
			{
				row.setString("dmc", parts[7]);
				row.setString("anchor", parts[1]);
				row.setString("madeira", parts[8]);
			}
			else //madeira
			{
				row.setString("dmc", parts[7]);
				row.setString("anchor", parts[8]);
				row.setString("madeira", parts[1]);
			}
			// "ffRRGGBB" overflows into a negative int, which is the same ARGB form that color()
			// produces, so lookups by color can match.
			int clr = PApplet.unhex(parts[6]);
			
			//these two are stored as plain white
			if (row.getString("id").equals("dmc : B5200") || row.getString("id").equals("anchor : 1"))
				row.setInt("color", myParent.color(255));
			else
				row.setInt("color", clr);

			//this stores the color data in the palettes the brand belongs to
			int pixelColor = row.getInt("color");
			if (row.getString("brand").equals("dmc"))
			{
				dmcPalette[pixelCountDmc] = pixelColor;
				pixelCountDmc++;
				notAnchor[altPixelCountAnchor] = pixelColor;
				altPixelCountAnchor++;
				notMadeira[altPixelCountMadeira] = pixelColor;
				altPixelCountMadeira++;
			}
			else if (row.getString("brand").equals("anchor"))
			{
				notDmc[altPixelCountDmc] = pixelColor;
				altPixelCountDmc++;
				anchorPalette[pixelCountAnchor] = pixelColor;
				pixelCountAnchor++;
				notMadeira[altPixelCountMadeira] = pixelColor;
				altPixelCountMadeira++;
			}
			else if (row.getString("brand").equals("madeira"))
			{
				notDmc[altPixelCountDmc] = pixelColor;
				altPixelCountDmc++;
				notAnchor[altPixelCountAnchor] = pixelColor;
				altPixelCountAnchor++;
				madeiraPalette[pixelCountMadeira] = pixelColor;
				pixelCountMadeira++;	
			}
			
			// Indexed by line number, so all rows land here whatever their brand.
			completePalette[i] = pixelColor;
		
			//map every thread id to its Floss and back
			String id = row.getString("id");
			Floss thread = new Floss(this, id);
			allThreads.put(thread, id);
			allThreadsReversed.put(id, thread);
		}
	}
	
	public void setMode(int theMode)
	{
		// Out-of-range values leave the current mode unchanged.
		if (theMode >= 0 && theMode <= ALL) //edit if you get 7 modes
		this.theMode = theMode;
		else
			System.out.println("mode not set: int not in range");
	}
	
	public int getMode()
	{
		return theMode;
	}
	
	//this gets the mode and returns what brand it equates to
	public String getModeAsString(int mode)
	{
		String name = "";
		switch(mode)
		{
		case DMC: name = "DMC"; break;
		case NOTDMC: name = "NOTDMC"; break;
		case ANCHOR: name = "ANCHOR"; break;
		case NOTANCHOR: name = "NOTANCHOR"; break;
		case MADEIRA: name = "MADEIRA"; break;
		case NOTMADEIRA: name = "NOTMADEIRA"; break;
		// Any unmatched value, including -1, is reported as "ALL".
		default: name = "ALL";
		}	
		return name;
	}

	public String getModeAsString()
	{
		return getModeAsString(theMode); //defaults to picking out the current mode
	}
	
	protected PApplet getParent()
	{
		if (myParent == null)
			System.out.println("get parent is broken");
		return myParent;
	}

	private void welcome()
	{
		System.out.println("Stitcher 1.0 - colour conversion for embroidery");	
	}

	public int getClosest(int pixelColor, int mode)
	{
		int clr = 0;
		switch(mode)
		{
		case DMC:
		clr = getClosest(pixelColor, dmcPalette); break;
		case NOTDMC:
		clr = getClosest(pixelColor, notDmc); break;
		case ANCHOR:
		clr = getClosest(pixelColor, anchorPalette); break;
		case NOTANCHOR:
		clr = getClosest(pixelColor, notAnchor); break;
		case MADEIRA:
		clr = getClosest(pixelColor, madeiraPalette); break;
		case NOTMADEIRA:
		clr = getClosest(pixelColor, notMadeira); break;
		default:
		clr = getClosest(pixelColor, completePalette);
		}
		return clr;
	}
	
	public int getClosest(int pixelColor)
	{
		return getClosest(pixelColor, theMode);
	}
	
	/**
	 * For a given mode, return the floss id that best represents the specific color
	 * @param pixelColor the color expressed in processing colour values
	 * @param mode if manually defined, use the specific mode of operation
	 * @return the floss id as a formatted String "brand : code"
	 */
	public String getClosestID(int pixelColor, int mode) 
	{
		int theColor = getClosest(pixelColor, mode);
		//cater for getting black or white twice (although can only be applied to anchor and madeira, not DMC)
		if (theColor == myParent.color(0))
		{
			// Several threads share pure black or white, so this picks a fixed id for these modes
			// instead of the first matching row.
			if (mode == ANCHOR || mode == NOTDMC) 
				return "anchor : 403";
			else if (mode == MADEIRA)
				return "madeira : 2400";
		}
		else if (theColor == myParent.color(255))
		{
			if (mode == ANCHOR || mode == NOTDMC) 
				return "anchor : 1";
			else if (mode == MADEIRA)
				return "madeira : 2401";
		}	
		
		// If several rows share this colour, the first row in CSV order gives the id.
		TableRow row = table.findRow(theColor+"", "color");
		return row.getString("id");
	}
	
	public String getClosestID(int pixelColor) 
	{
		return getClosestID(pixelColor, theMode);
	}
	
	protected String getID(int theColor) 
	{
		TableRow row = table.findRow(theColor+"", "color");
		if (row == null) return null; //no thread has this colour
		return row.getString("id");
	}
	
	public int getColor(String query) 
	{
		TableRow row = table.findRow(query, "id"); //rather than double checking validity
		if (row != null)
			return row.getInt("color");
		else
			System.out.println("Null for " + query);
		// Unknown ids give opaque black, the same as a real black thread.
		return myParent.color(0); //black if the id is not found
	}
	
	public boolean isValidID(String id)
	{
		if (table.findRow(id, "id") != null) //should be valid
			return true;
		else
		{ 
			 try
			 {
				String[] parts = id.split(":");
				// Normalises case and spacing, e.g. "DMC:b5200" becomes "dmc : B5200". An id with
				// no colon throws and is caught below as invalid.
				String newFormat = formatID(parts[0], parts[1]);
				if (table.findRow(newFormat, "id") == null)
					return false;
				else
					return true;
			 }
			 catch (Exception e)
			 {
				return false;
			 }
		}
	}
	
	protected String getBrand(String query) 
	{
		TableRow row = table.findRow(query, "id");
		if (row != null)
			return row.getString("brand");
		else
			return "ERROR";
	}
	
	protected String getCode(String query) 
	{
		TableRow row = table.findRow(query, "id");
		if (row != null)
			return row.getString("code");
		else
			return "ERROR";
	}
	
	public static double distanceToRGB(int rgb, int palette)
	{
		int r1 = (rgb >> 16) & 0xFF;
		int g1 = (rgb >> 8) & 0xFF;
		int b1 = rgb & 0xFF;
		
		int r2 = (palette >> 16) & 0xFF;
		int g2 = (palette >> 8) & 0xFF;
		int b2 = palette & 0xFF;
		
		int rmean = (r1 + r2) / 2;
		int r = r1 - r2;
		int g = g1 - g2;
		int b = b1 - b2;
		
		//note that 512 is for 256 +256, and 767 is for 256+512-1, so 0-255 = 256 values
		return Math.sqrt((((512+rmean)*r*r)>>8) + 4*g*g + (((767-rmean)*b*b)>>8));
	}
	
	/**
	 * The palette must hold at least one entry. With the strict comparison, a tie keeps the
	 * earlier index.
	 */
	public static int getClosest(int rgb, int palette[]) 
	{
		int closestIndex = 0;
		double theDistance = distanceToRGB(rgb,palette[0]);
		
		for (int i = 1; i < palette.length; i++)
			if (theDistance > distanceToRGB(rgb, palette[i])) 
			{
			  theDistance = distanceToRGB(rgb, palette[i]);
			  closestIndex = i;
			}
		
		return palette[closestIndex];
	}
	
	public String formatID(String brand, String name)
	{
		//in case someone puts in a brand in "all caps"
		brand = brand.toLowerCase().trim();
		
		// Codes are compared upper case, e.g. "b5200" matches "B5200".
		name = name.toUpperCase().trim();
		
		return brand + " : " + name;
	}
	
	public int getColor(String brand, String name)
	{
		return getColor(formatID(brand, name));
	}
	
	public String getName(String code, String brand)
	{
		code = code.toUpperCase().trim();
		brand = brand.toLowerCase().trim();
		// Codes are stored upper case, so "blanc" is matched here as "WHITE".
		if (code.equals("BLANC"))
			code = "WHITE";
		for (TableRow row : table.findRows(brand, "brand"))
		{
			if (row.getString("code").equals(code))
				return row.getString("name");
		}
		return "error: name not found";
	}
	
	public String getCode(int color, String brand)
	{
		brand = brand.toLowerCase().trim();
		for (TableRow row : table.findRows(brand, "brand"))
		{
			if (row.getInt("color") == color)
				return row.getString("code");
		}
		return "error: code not found";
	}
	
	public String getDmcCode (int color)
	{
		return getCode(color, "dmc");
	}
	
	public String getAnchorCode (int color)
	{
		return getCode(color, "anchor");
	}
	
	public String getMadeiraCode (int color)
	{
		return getCode(color, "madeira");
	}
}
