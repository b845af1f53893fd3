/*
 * Reads a few color ints from the application's resources once, when the class is first loaded,
 * and keeps them as final constants.
 */
package config.colors;

import android.content.res.Resources;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;

public class ColorConfig {
	public static boolean debugFlag = false;
	
	/**
	 * Evaluated during class initialization, so WAApplication.instance must be set before any
	 * field here is first touched.
	 */
	private static Resources resources = WAApplication.instance.getResources();
	public final static int 	white100 = resources.getColor(R.color.percent_100_white);
	public final static int 	white40 = resources.getColor(R.color.percent_40_white);
	final static public int 	red = resources.getColor(R.color.red);
	final static public int 	white30 = resources.getColor(R.color.percente_30_white);
	final static public int 	black141414 = resources.getColor(R.color.black_141414);
	
}
