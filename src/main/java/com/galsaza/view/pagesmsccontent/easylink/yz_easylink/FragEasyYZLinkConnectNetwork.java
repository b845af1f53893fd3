/*
 * Fragment holding two WifiConnector.ConnectionListener instances, a Runnable named task and a
 * Handler, with lifecycle overrides that only call the superclass. Every listener callback for a
 * connected, not-found or failed device has an empty body, as does task's run, and onCreateView
 * returns null, so the fragment provides no view.
 */
package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.WifiConnector;

public class FragEasyYZLinkConnectNetwork extends FragEasyYZLinkBackBase
{
	private View rootView = null;
	/**
	 * Bound at construction to the Looper of the thread that creates the fragment.
	 */
	Handler handler = new Handler();
	
    /**
     * deviceCallback and connectCallback are two separate instances of the same listener
     * interface; this class passes neither of them to any WifiConnector call.
     */
    private WifiConnector.ConnectionListener deviceCallback = new WifiConnector.ConnectionListener()
    {
        @Override
        public void onConnected(DeviceItem device)
        {

        }

        @Override
        public void onNotFound(DeviceItem device)
        {
        }

        @Override
        public void onConnectFailed(DeviceItem device)
        {

        }
    };

    private WifiConnector.ConnectionListener connectCallback = new WifiConnector.ConnectionListener()
    {
        @Override
        public void onConnected(DeviceItem device)
        {
        }

        @Override
        public void onNotFound(DeviceItem device)
        {
        }

        @Override
        public void onConnectFailed(DeviceItem device)
        {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    Runnable task = new Runnable()
    {
        @Override
        public void run()
        {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
return null;
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }
}
