/*
 * Integer constants for brand filter modes, where ALL allows all three brands and each NOT mode
 * covers the other two, plus RGB channel indexes for Floss.getChannel.
 */
package ie.valsarix;

public interface Modes {

	public final static int ALL       = 6;
	public final static int DMC       = 0;
	public final static int NOTDMC    = 1;
	public final static int ANCHOR    = 2;
	public final static int NOTANCHOR = 3;
	public final static int MADEIRA   = 4;
	public final static int NOTMADEIRA= 5;

	public static final int RED = 0;
	public static final int GREEN = 1;
	public static final int BLUE = 2;	

}
