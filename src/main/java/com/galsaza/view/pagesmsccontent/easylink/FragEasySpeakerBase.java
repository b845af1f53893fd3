/*
 * Base fragment for the easy-link screens: it logs creation under a tag built from the runtime
 * subclass name, and on destroy removes itself from the shared EasyLinkNotifier observable; its
 * update callback does nothing unless a subclass overrides it.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galsaza.action.log.AppLog;

import java.util.Observable;
import java.util.Observer;

public class FragEasySpeakerBase extends Fragment implements Observer
{
	public View rootView = null;
	public Resources resources = null;
	/**
	 * Created with the fragment, so it binds to the looper of the constructing thread; subclasses
	 * post delayed UI work through it.
	 */
	public Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppLog.logger.log("EZLINK", this.getClassTag() + "onCreate");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		org.teleal.cling.android.EasyLinkNotifier.getInstance().deleteObserver(FragEasySpeakerBase.this);
	}

	@Override
	public void update(Observable observable, Object data)
	{

	}

	/**
	 * Yields the subclass simple name plus a space so it can prefix log text, e.g.
	 * "FragEasySpeakerEnterZip onCreate".
	 */
	public String getClassTag()
	{

		if (this.getClass() == null)
			return " ";
		if (this.getClass().getSimpleName() == null)
			return " ";
		return this.getClass().getSimpleName() + " ";
	}

}
