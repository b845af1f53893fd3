/*
 * Holds the host activity, the container id that IHeart pages use with replaceFragment, and a
 * where value telling which screen opened them.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.utils;

import android.support.v4.app.FragmentActivity;

import java.io.Serializable;

public class IHeartItemInfo implements Serializable {
	
	/**
	 * Possible values of where. MUSIC is the default.
	 */
	public static final int MUSIC = 0;
	public static final int ALEXA_CLOCK = 1;
	public static final int LOCAL_CLOCK = 2;
	

	private FragmentActivity fragmentActivity;
	/**
	 * -1 means no container id has been set yet.
	 */
	private int fragId = -1;
	private int where = MUSIC;
	
	public IHeartItemInfo()
	{
		
	}
	
	public IHeartItemInfo(FragmentActivity fragmentActivity, int fragId,int where) {
		super();
		this.fragmentActivity = fragmentActivity;
		this.fragId = fragId;
		this.where = where;
	}
	
	public void setFragmentActivity(FragmentActivity fragmentActivity) {
		this.fragmentActivity = fragmentActivity;
	}
	
	public int getWhere() {
		return where;
	}


	public void setWhere(int where) {
		this.where = where;
	}


	public void setFragId(int fragId) {
		this.fragId = fragId;
	}
	
	public FragmentActivity getFragmentActivity() {
		return fragmentActivity;
	}
	
	public int getFragId() {
		return fragId;
	}
	
	
}
