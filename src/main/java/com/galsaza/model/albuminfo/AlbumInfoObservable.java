/*
 * Broadcasts album, playback and alarm events to registered observers through one shared instance.
 * Each public method wraps a MessageAlbumType and an optional payload in an AlbumInfoMessage.
 * Observers are notified synchronously on the calling thread and receive that message as the
 * update argument.
 */
package com.galsaza.model.albuminfo;

import java.util.Observable;

public class AlbumInfoObservable extends Observable {

	private AlbumInfoObservable(){
		super();
	}
	
	/**
	 * The holder class defers creating the instance until getInstance first runs, and the JVM's
	 * class-initialisation rules make that creation happen once.
	 */
	private static final class InstanceHolder{
		public static final AlbumInfoObservable instance = new AlbumInfoObservable();
	}
	
	public static AlbumInfoObservable getInstance(){
		return InstanceHolder.instance;
	}
	
	public void updateCover(Object obj){
		dispatch(MessageAlbumType.TYPE_UPDATE_COVER,obj);
	}

	public void updateAlbumInfo(Object obj){
		dispatch(MessageAlbumType.TYPE_UPDATE_ALBUMINFO,obj);
	}
	
	public void updateVolume(Object obj){
		dispatch(MessageAlbumType.TYPE_UPDATE_VOLUME,obj);
	}
	
	public void updateSeekTime(Object obj){
		dispatch(MessageAlbumType.TYPE_UPDATE_SEEKTIME,obj);
	}
	
	public void updatePlayStatus(Object obj){
		dispatch(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS,obj);
	}

	public void updatePlayMode(Object obj){
		dispatch(MessageAlbumType.TYPE_UPDATE_PLAYMODE,obj);
	}
	
	public void updateChannel(Object obj){
		dispatch(MessageAlbumType.TYPE_UPDATE_CHANNEL,obj);
	}
	
	public void updateCoverCommonBlurBg(Object obj){
		dispatch(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG,obj);
	}
	
	public void alarmContextChanged(Object obj){
		dispatch(MessageAlbumType.TYPE_ALARM_CONTEXT_CHANGED,obj);
	}
	
	public void alarmMainChanged(){
		dispatch(MessageAlbumType.TYPE_ALARM_MAIN_CHANGED,null);
	}
	
	public void slideToDeviceList(){
		dispatch(MessageAlbumType.TYPE_SLIDE_TO_DEVICELIST,null);
	}
	
	/**
	 * setChanged must come first, because Observable.notifyObservers does nothing unless the
	 * changed flag is set, and it clears the flag afterwards.
	 */
	private void dispatch(MessageAlbumType type,Object obj){
		setChanged();
		notifyObservers(new AlbumInfoMessage(type,obj));
	}

	public void updateAll(Object obj) {
		dispatch(MessageAlbumType.TYPE_UPDATE_ALL, obj);
	}
	
	public void updateAlias(){
		setChanged();
		notifyObservers(new AlbumInfoMessage(MessageAlbumType.TYPE_UPDATE_ALIAS, null));
	}
}
