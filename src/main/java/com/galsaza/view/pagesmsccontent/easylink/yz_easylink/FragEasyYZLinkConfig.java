/*
 * Fragment that keeps a context, a static EasyLinkConfig slot, view, timer and elapsed-time
 * fields, and acts as a java.util.Observer. update is synchronized and does nothing. onDestroy
 * removes this fragment from the observers of the UpnpServiceManager singleton. onCreateView
 * returns null, so the fragment provides no view.
 */
package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravevan.library.smartlinkver2.EasyLinkConfig;
import com.views.view.progress.ProgressWheel;

import org.teleal.cling.android.UpnpServiceManager;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class FragEasyYZLinkConfig extends FragEasyYZLinkBackBase implements Observer
{
	private Context context;

	/**
	 * Static, so one EasyLinkConfig reference is shared by every instance and outlives each
	 * fragment; it starts null.
	 */
	public static EasyLinkConfig smartLink = null;

	private View rootView = null;
	private TextView titleText = null;
	private TextView messageText = null;
	private ProgressWheel progressWheel = null;
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the fragment.
	 */
	Handler handler = new Handler();
	private AtomicBoolean running = new AtomicBoolean(false);

	Timer timer = null;
	long startTime = 0;
	long elapsed = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Taken in onCreate, when the fragment is attached, so the stored context is the host
		// activity.
		context = getActivity();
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

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		UpnpServiceManager.getInstance().deleteObserver(FragEasyYZLinkConfig.this);
	}

	@Override
	public synchronized void update(Observable observable, Object data)
	{
	}

}
