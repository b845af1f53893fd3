/*
 * Computes and caches screen metrics in one process-wide instance, and adjusts window full-screen
 * flags and resource density. updateDisplayMetrics reads the default display and replaces the raw
 * density and dpi with tier values derived from the pixel width. It then finds the status bar
 * height by reflection or a density-based estimate and derives the drawable area. Each getter
 * re-runs it while its cached field is still 0. Static helpers compute an adapted density from the
 * shorter screen side, cache it, and can write it into a Resources object so that layouts scale to
 * fixed width tiers.
 */
package com.tencent.tms.qube.display;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.tms.utils.PublicDeviceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

import qrom.component.log.QRomLog;

public class QubeDisplayManager {
	public static final int ORI_PORTRAIT = 0;
	public static final int ORI_LANDSCAPE = 1;

	public final static class ScreenState {
		public final static int NORMAL_SCREEN = 0;
		public final static int PORTRAIT_SCREEN = 0x04;
		public final static int LANDSCAPE_SCREEN = 0x02;
	}
	
	// 状态栏默认高度
	private final static int LOW_DPI_STATUS_BAR_HEIGHT = 19;
	private final static int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private final static int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
		
	private Context mContext;
	private int 	mScreenWidth = 0;
	private int 	mScreenHeight = 0;
	private float mScreenDensity = 0;
	private int 	mDrawingWidth = 0;
	private int 	mDrawingHeight = 0;
	private int 	mStatusbarHeight = 0;
	private int  mScreenDensityDpi = 0;

	public static final float  WIDTH_H = 480; 
	public static final float WIDTH_XH = 720; 
	public static final float WIDTH_XXH = 1080; 
	
	public static final float DENSITY_H = 1.5f; 
	public static final float DENSITY_XH = 	2.0f; 
	public static final float DENSITY_XXH = 3.0f;
	public static final float DENSITY_MX3 = 2.5f;
	    
	public static final int DEFAULT_FONT_SIZE= 14;   
	
	private static float sAdaptedDensity = 0;
	 
	private static QubeDisplayManager me = null;
	/**
	 * Only the first context passed is kept; later calls return the same instance whatever ctx
	 * they pass.
	 */
	public static QubeDisplayManager getInstance(Context ctx) {
		if (me == null)
			me = new QubeDisplayManager(ctx);
		return me;
	}

	private QubeDisplayManager(Context ctx) {
		mContext = ctx;
		
		// Fields are filled at construction, so getters normally return cached values. Non-zero
		// fields are only refreshed when this method is called again.
		updateDisplayMetrics();
	}

	public void updateDisplayMetrics() {
		WindowManager wm = (WindowManager) mContext.getSystemService(android.content.Context.WINDOW_SERVICE);
		// If the window service or the default display is unavailable, every field keeps its
		// previous value, which is 0 on the first run.
		if (wm == null)
			return;

		DisplayMetrics dm = new DisplayMetrics();
		if (wm.getDefaultDisplay() != null) {
			wm.getDefaultDisplay().getMetrics(dm);
			
			mScreenWidth  = dm.widthPixels;
			mScreenHeight = dm.heightPixels;
			// Both values use widthPixels for the current orientation, so one device can land in
			// different tiers. For example, 540x960 at density 1.5 gives 1.5 in portrait but 2.0
			// in landscape.
			mScreenDensity = adaptDensity(dm.widthPixels, dm.density);
			mScreenDensityDpi = adaptDensityDpi(dm.widthPixels, dm.densityDpi);
			
			// The height is reset before detection. On pads whose status bar is at the bottom it
			// stays 0, so the whole height counts as drawable and getStatusbarHeight re-measures
			// on every call.
			mStatusbarHeight = 0;
			if (!PublicDeviceUtils.isPadWithDownStatusbar())
			{
				try {
					// This reads the platform's internal status_bar_height resource id by
					// reflection. Any failure leaves the height at 0, and the code falls through
					// to the estimate.
					Field field = Class.forName("com.android.internal.R$dimen")
							.getDeclaredField("status_bar_height");
					mStatusbarHeight = mContext.getResources().getDimensionPixelSize(field.getInt(null));
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if(0 == mStatusbarHeight) {
					// The estimate scales a fixed dp height by the adapted density, not the raw
					// one. For example, a high-dpi screen with adapted density 1.5 gets
					// (int)(1.5*38)=57 pixels, and unlisted dpi buckets use the medium height of
					// 25.
					switch (dm.densityDpi) {
					case DisplayMetrics.DENSITY_LOW:
						mStatusbarHeight = (int) (mScreenDensity * LOW_DPI_STATUS_BAR_HEIGHT);
						break;
					case DisplayMetrics.DENSITY_HIGH:
						mStatusbarHeight = (int) (mScreenDensity * HIGH_DPI_STATUS_BAR_HEIGHT);
						break;
					case DisplayMetrics.DENSITY_MEDIUM:
					default:
						mStatusbarHeight = (int) (mScreenDensity * MEDIUM_DPI_STATUS_BAR_HEIGHT);
						break;
					}
				}
			}
		
			mDrawingWidth = mScreenWidth;
			// For example, a 1280-pixel-high screen with a 57-pixel status bar leaves 1223 pixels
			// for drawing.
			mDrawingHeight = (mScreenHeight - mStatusbarHeight);
		}
	}

	public int getScreenWidth() {
		// Zero means not yet measured, so a read that failed is retried on each call. The getters
		// below follow the same rule.
		if (mScreenWidth == 0) {
			updateDisplayMetrics();
		}

		return mScreenWidth;
	}

	public int getScreenHeight() {
		if (mScreenHeight == 0) {
			updateDisplayMetrics();
		}
		return mScreenHeight;
	}
	
	public int getRealScreenHeight() {
		// Starting from the cached height means the caller still gets a value when the API level
		// is below HONEYCOMB_MR2 or the reflective call fails.
		int height = getScreenHeight();
		WindowManager wm = (WindowManager) mContext.getSystemService(android.content.Context.WINDOW_SERVICE);
		if (wm != null) {
			Display display = wm.getDefaultDisplay();
			DisplayMetrics realDisplayMetrics = new DisplayMetrics();
			try{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					// Real metrics include system areas that getMetrics leaves out, so this height
					// can exceed getScreenHeight.
					Method mGetRawH = display.getClass().getMethod("getRealMetrics", new Class[] {DisplayMetrics.class});
					mGetRawH.invoke(display, new Object[] {realDisplayMetrics});
					height = realDisplayMetrics.heightPixels;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return height;
	}

	public float getScreenDensity() {
		if (mScreenDensity == 0) {
			updateDisplayMetrics();
		}

		return mScreenDensity;
	}
	
	public float getScreenDensityDpi() {
		if (mScreenDensityDpi == 0) {
			updateDisplayMetrics();
		}

		return mScreenDensityDpi;
	}

	public int getDrawingWidth() {
		if (mDrawingWidth == 0) {
			updateDisplayMetrics();
		}
		return mDrawingWidth;
	}

	public int getDrawingHeight() {
		if (mDrawingHeight == 0) {
			updateDisplayMetrics();
		}
		return mDrawingHeight;
	}

	public int getStatusbarHeight() {
		if (mStatusbarHeight == 0) {
			updateDisplayMetrics();
		}
		return mStatusbarHeight;
	}

	public int getScreenRotation() {
		WindowManager wm = (WindowManager) mContext.getSystemService(android.content.Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getRotation();
	}

	public void hideStatusBar(Context context) {
		// The cast requires an Activity and throws ClassCastException for any other context. The
		// same holds for showStatusBar and isWindowFullScreen.
		Window win = ((Activity) context).getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (!PublicDeviceUtils.isMx3)
		{
			// The force flag would otherwise override FLAG_FULLSCREEN and keep the status bar
			// visible.
			win.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	public void showStatusBar(Context context) {
		Window win = ((Activity) context).getWindow();
		if (PublicDeviceUtils.isMx3)
		{
			// On isMx3 devices, raw flag values are set and cleared instead of the named
			// constants.
			win.addFlags(0x100);
			win.clearFlags(0x10400);
		}
		else
		{
			// Both flags are set, and FLAG_FORCE_NOT_FULLSCREEN takes precedence. Because
			// isWindowFullScreen tests only that flag on these devices, it then reports false.
			win
					.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
							| WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public boolean isWindowFullScreen(Context context) {
		Window win = ((Activity) context).getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		if (PublicDeviceUtils.isMx3)
		{
			if ((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0)
				return true;
			return false;
		}
		else
		{
			// Only the force flag decides here, so a window with neither flag set counts as full
			// screen.
			if ((lp.flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) > 0) {
				return false;
			} else {
				return true;
			}
		}
		
	}

	/**
	 * 适配到指定手机尺寸
	 */
 
    public float getAdaptedDensity(){
    	// Unlike adaptDensity, this takes the tier value outright instead of the larger of tier
    	// and density, so it can lower the result. For example, width 720 with screen density 2.5
    	// returns 2.0. Below a width of 480 the screen density is kept.
    	float density = getScreenDensity();
		float width  = getScreenWidth();
		
		if (width >=WIDTH_XXH){
			 density = DENSITY_XXH;  
		}else if (width>=WIDTH_XH){  
			density = DENSITY_XH;
		}else if (width>= WIDTH_H){
			 density = DENSITY_H;  
		}
		
    	return density;
    }
    
	public static float getAdaptedDensity(Context ctx) {
		// The value is computed once and cached in a static field. A missing window service
		// returns 0 without caching, so a later call retries.
		if (sAdaptedDensity <= 0) {
			WindowManager wm = (WindowManager) ctx.getSystemService(android.content.Context.WINDOW_SERVICE);
			if (wm == null)
				return sAdaptedDensity;
			DisplayMetrics dm = new DisplayMetrics();
			Display disp = wm.getDefaultDisplay();
			if ( disp != null)
			{
				disp.getMetrics(dm);
				// Using the shorter side gives the same result in either orientation.
				sAdaptedDensity = adaptDensity(dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels, dm.density);
			}
		}
		return sAdaptedDensity;
	}
	
	/**
	 * Returns the larger of the device density and the tier value for the width. For example,
	 * (720, 1.5) gives 2.0 and (1080, 3.5) gives 3.5. Widths below 480 have a tier of 0, so the
	 * device density is returned.
	 */
	public static float adaptDensity(int width, float density) {
		float ftdensity = 0.0f;
	 
		if (width >=WIDTH_XXH){
			 ftdensity = DENSITY_XXH;  
		}else if (width>=WIDTH_XH){  
			ftdensity = DENSITY_XH;
		}else if (width>= WIDTH_H){
			 ftdensity = DENSITY_H;  
		}
		
		return (density > ftdensity) ? density : ftdensity;
	}
	
	public static float getAdaptedDensityDpi(Context ctx) {
		// The adapted density is scaled by the 160-dpi baseline, so 2.0 gives 320.
		return getAdaptedDensity(ctx) * DisplayMetrics.DENSITY_DEFAULT;
	}
	
	/**
	 * A tier here overrides the device dpi even when the device's dpi is higher. For example,
	 * width 720 at 480 dpi returns 320, while width 320 keeps its own dpi.
	 */
	public static int adaptDensityDpi(int width, int densityDpi)
	{
		if (width >=WIDTH_XXH) {
			return 480;
		}
		else if (width >=WIDTH_XH) {
			return 320;
		}
		else if (width >= WIDTH_H) {
			return 240;
		}
		return densityDpi;
	}
	
	/**
	 * Returns false both for null arguments and when the metrics already match, so false does not
	 * always mean failure.
	 */
	public static boolean adaptResources(Resources res, Context ctx) {
		if (res != null && ctx != null) {
			float d = getAdaptedDensity(ctx);
			float dpi = getAdaptedDensityDpi(ctx);
			DisplayMetrics dm = res.getDisplayMetrics();
			if (dm.density != d || dm.densityDpi != dpi) {
				return adpatResources(res, ctx, d, dpi);
			}
		}
		return false;
	}
	
	/**
	 * The values are written straight into the DisplayMetrics owned by res, then applied through
	 * updateConfiguration. The method returns true only if the re-read values equal d and dpi, so
	 * a dpi with a fractional part, which is truncated when stored, yields false.
	 */
	public static boolean adpatResources(Resources res, Context ctx, float d, float dpi)
	{
		if (res == null || ctx == null)
			return false;
		DisplayMetrics dm = res.getDisplayMetrics();
		dm.density = d;
		// Setting scaledDensity to the same value makes text scale by density alone, leaving out
		// the user's font scale.
		dm.scaledDensity = d;
		dm.densityDpi = (int)dpi;
		
		res.updateConfiguration(null, dm);
		dm = res.getDisplayMetrics();
		if (dm.density == d && dm.densityDpi == dpi) {
			return true;
		}
		return false;
	}
	
	public double getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(android.content.Context.WINDOW_SERVICE);
		double screenSize = 0;
		if (wm.getDefaultDisplay() != null) {
			wm.getDefaultDisplay().getMetrics(dm);
			// This computes the diagonal in inches. For example, 1080/400 and 1920/400 give
			// sqrt(2.7*2.7+4.8*4.8)≈5.507, rounded to 5.5. The width term uses the cached width,
			// and the height term uses the real height including system bars.
			double x = Math.pow(getScreenWidth()	/dm.xdpi, 2.0);
			double y = Math.pow(getRealScreenHeight()	/dm.ydpi, 2.0);
			screenSize = Math.sqrt(x+y);
 
			  try {  
				  // DecimalFormat follows the default locale. Where that locale uses a comma
				  // decimal separator, parsing fails and the unrounded value is returned.
				  DecimalFormat df = new DecimalFormat("#.#");       
				  String tempDouble = df.format(screenSize);  
				  screenSize = Double.parseDouble(tempDouble);  
		        } catch (Exception e) {  
		        	QRomLog.e("QubeDisplayManager", e.getMessage());
		        }  
		}
	 
		return screenSize;
	}
}
