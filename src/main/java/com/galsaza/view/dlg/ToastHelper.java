/*
 * Makes toasts from the app's icon-and-text layout, or shows one reused plain toast. All three
 * methods build on the application instance, not on any context passed in.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;

public class ToastHelper {
	
	/**
	 * Shared by every showToast call, so rapid messages replace the text of one toast instead of
	 * queueing many.
	 */
	private static Toast toast = null;

	private static View inflateToastView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.dlg_toast_view, null);
	}
	
	/**
	 * Returns the toast without showing it; the caller calls show(). It uses the long duration. A
	 * drawableId of 0 hides the icon, and a null msg keeps the layout's own text.
	 */
	public static Toast createToast(Context context , int drawableId, String msg) {
		final View v = inflateToastView(WAApplication.instance);
    	TextView tvTitle = (TextView)v.findViewById(R.id.vtitle);
    	ImageView ivIcon = (ImageView)v.findViewById(R.id.vicon);
    	
        final Toast toast = new Toast(WAApplication.instance);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(v);
        
        if(drawableId == 0)
            ivIcon.setVisibility(View.GONE);
        else
        	ivIcon.setBackgroundResource(drawableId);
        
        if(msg != null)
            tvTitle.setText(msg);
        
        return toast;
    }
	
	/**
	 * Same as createToast, but with a black background, the short duration, and placement at the
	 * given gravity with zero offsets.
	 */
	public static Toast createToastWithGravity(Context context , int drawableId, String msg, int gravity) {
		final View v = inflateToastView(WAApplication.instance);
		v.setBackgroundResource(R.drawable.dlg_toast_bgshape_balck);
		TextView tvTitle = (TextView)v.findViewById(R.id.vtitle);
		ImageView ivIcon = (ImageView)v.findViewById(R.id.vicon);
		
		final Toast toast = new Toast(WAApplication.instance);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(v);
		toast.setGravity(gravity, 0, 0);
		
		if(drawableId == 0)
			ivIcon.setVisibility(View.GONE);
		else
			ivIcon.setBackgroundResource(drawableId);
		
		if(msg != null)
			tvTitle.setText(msg);
		
		return toast;
	}
	
	public static Toast showToast(String msg) {
		// Created lazily on first use with empty text; each call then sets its own text and shows
		// it.
		if(toast == null) 
			toast = Toast.makeText(WAApplication.instance, "", Toast.LENGTH_SHORT);
			
		toast.setText(msg);
		toast.show();
		return toast;
	}
}
