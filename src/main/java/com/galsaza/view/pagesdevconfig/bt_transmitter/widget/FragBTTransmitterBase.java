/*
 * Base fragment for the Bluetooth transmitter pages: holds the inflated rootView that subclasses
 * fill and the app-wide resources, and implements Observer with an empty update.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.widget;

import android.content.res.Resources;
import android.view.View;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import java.util.Observable;
import java.util.Observer;

public class FragBTTransmitterBase extends FragTabBackBase implements Observer
{
	
	public View rootView = null;
	public Resources resources = WAApplication.appResources;
	
	@Override
	public void update(Observable observable, Object data) {
		
	}	

}
