/*
 * Process-wide Observable that tells registered observers when a device reports itself online or
 * when sending should stop, wrapping each event in a NotifyEvent of type plus payload.
 */
package com.bravevan.library.smartlinkver2.easylink.core;

import com.bravevan.library.smartlinkver2.NotifyType;

import java.util.Observable;

public class EasyLinkNotifier   extends Observable {

	private EasyLinkNotifier()
	{
		 
	}
	
	
	/**
	 * The holder class gives a lazy singleton, created once and thread-safely on the first
	 * getInstance.
	 */
	private static final class InstanceHolder{
		static EasyLinkNotifier instance=new  EasyLinkNotifier();
	}
	
	public static EasyLinkNotifier getInstance()
	{
		return InstanceHolder.instance;
	}
	
	public static class NotifyEvent{
		NotifyType type;
		Object data;
		
		public NotifyEvent(NotifyType type,Object data)
		{
			this.type = type;
			this.data = data;
		}
		public NotifyType  getType()
		{
			return type;
		}
		
		
		
		public Object  getData()
		{
			return data;
		}
	} 
	
	
	public void  notifyDeviceOnLine(Object obj)
	{  
		NotifyEvent ne = new NotifyEvent(NotifyType.DEVICE_ON_LINE, obj);
		// setChanged must come first or notifyObservers calls no one; observers run on the calling
		// thread.
		setChanged();
		notifyObservers(ne);		 
	}
	

	
	public void  notifyStopEasyLink()
	{ 
		NotifyEvent ne = new NotifyEvent(NotifyType.STOP_EASY_LINK, null);
		setChanged();
		notifyObservers(ne);
		 
	}
	
	
	
	 
}
