/*
 * Fragment whose fields hold title, hint and detail text views and a message string that starts
 * empty rather than null. Its lifecycle overrides only call the superclass, and onCreateView
 * returns null.
 */
package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FragEasyYZLinkFailed  extends FragEasyYZLinkBackBase
{
	private View rootView = null;
	private TextView titleText = null;

	private String message = "";
	private TextView hintText = null;
	private TextView detailText  = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
return null;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
}
