/*
 * Mirrors ThemeColors values into public static ints, copied once by a static initializer when
 * ConfigInts is first used.
 */
package config.ints;

import config.ThemeColors;

public class ConfigInts {
	public static int configA;
	public static int configB;
	public static int configC;
	public static int configD;
	public static int configE;
	public static int configF;
	public static int configG;
	public static int configH;
	public static int configI;
	public static int configJ;
	public static int configK;
	public static int configL;
	public static int configM;
	static {
		// The fields are not final, so other code can overwrite them, and a later change to
		// ThemeColors is not seen here unless something reassigns them.
		configA = ThemeColors.colorA;
		configB = ThemeColors.colorB;
		configC = ThemeColors.colorC;
		configD = ThemeColors.colorD;
		configE = ThemeColors.colorE;
		configF = ThemeColors.colorD;
		configG = ThemeColors.colorR;
		configH = ThemeColors.colorM;
		configI = ThemeColors.colorN;
		configJ = ThemeColors.colorO;
		configK = ThemeColors.colorP;
		configL = ThemeColors.colorQ;
		configM = ThemeColors.colorR;
	}
	
}
