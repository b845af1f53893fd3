/*
 * Serializable player state for DLNA playback, plus static helpers that convert between seconds
 * and clock text. getTimeTick and getTimeTotal always print total minutes and seconds.
 * toTimeString adds an hour field once the value reaches an hour. fromTimeString parses either
 * format back to seconds.
 */
package com.galsaza.model;

import java.io.Serializable;

public class DlnaPlayerStatus implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private int DlnaPlayMode = 0;
	private int DlnaCurrentVolume = 1;
	private String DlnaCurrentTrackURI = "";
	private boolean DlnaDesireMute = false;
	private String DlnaAlbumArtURI = "";
	private int DlnaChannel = 0;
	private String DlnaPlayStatus="STOPPED";
	public AlbumInfo albumInfo = new AlbumInfo();
	public AlbumInfo nextAlbumInfo = new AlbumInfo();
	private String DlnaPlayMedium = "SONGLIST-LOCAL";
	private String DlnaTrackSource = "";
	
	/**
	 * Folds hours into minutes: 3725 gives hour 1, min 2, sec 5 and prints "62:05".
	 */
	public static String getTimeTick(long ticks) {
		long hour = ticks / 3600;
		long min = (ticks - hour * 3600) / 60;
		long sec = ticks - hour * 3600 - min * 60;
		return String.format("%02d:%02d", min + hour * 60, sec);
	}
	
	/**
	 * Gives the same result as getTimeTick by division and remainder: 3725 becomes "62:05".
	 */
	public static String getTimeTotal(long ticks) {
		long min = ticks / 60;
		long sec = ticks % 60;
		return String.format("%02d:%02d", min, sec);
	}
	
	/**
	 * 125 prints "02:05", and 3725 prints "01:02:05".
	 */
	public static String toTimeString(long position) {
		String time = "";
		long hor = (position / (60 * 60));
		long min = (position % (60 * 60)) / 60;
		long sec = (position % 60);
		
		if (hor <= 0) {
			time = ((min < 10) ? "0" : "") + min + ":" + ((sec < 10) ? "0" : "") + sec;
		}
		else
		{
			time = ((hor < 10) ? "0" : "") + hor + ":" + ((min < 10) ? "0" : "") + min + ":" + ((sec < 10) ? "0" : "") + sec;
		}
		return time;
	}
	
	public static long fromTimeString(String timeString) {
		long result = 0;
		// "" splits into one empty part, so the length check below never sees 0 and the result
		// falls through to 0.
		String[] timeparts = timeString.split(":");
		if (timeparts.length <= 0) {
			result = 0;
		} else {
			{
				for(int i = 0; i < timeparts.length; i++) {
					String item = timeparts[i];
					// Drops a fractional part, so "01:02:05.500" is parsed as 3725 seconds.
					if(item.contains(".")) {
						item = item.substring(0, item.indexOf("."));
					}
					timeparts[i] = item;
				}
			}
			
			if (timeparts.length == 3) {
				result = result + Long.parseLong(timeparts[0]) * 60 * 60 + Long.parseLong(timeparts[1]) * 60 + Long.parseLong(timeparts[2]) * 1;
			} else if (timeparts.length == 2) {
				result = Long.parseLong(timeparts[0]) * 60 + Long.parseLong(timeparts[1]) * 1;
			} else {
				result = 0;
			}
		}
		return result;
	}
	
	public String getDlnaPlayStatus() {
		return DlnaPlayStatus;
	}
	private long DlnaTickTime;
	private long DlnaTotalTime;
	
	public String getDlnaTrackSource() {
		return DlnaTrackSource;
	}
}
