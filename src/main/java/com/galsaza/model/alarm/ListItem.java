/*
 * Holds one list row: a key and value fixed at construction, plus a title, artist and index that
 * are set afterwards and stay null or zero until then.
 */
package com.galsaza.model.alarm;

public class ListItem {
	String title;
	String artist;
	String key="";
	Object value="";
	
	int index;

	public ListItem(String _key, Object _v)
	{
		key=_key;
		value = _v;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String _title) {
		this.title = _title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String _artist) {
		this.artist = _artist;
	}
	
	public String getKey()
	{
		return key;
	}
	
	public Object getValue()
	{
		return value;
	}

	public void setIndex(int _index) {
		this.index = _index;
	}

	public int getIndex() {
		return index;
	}
	

}
