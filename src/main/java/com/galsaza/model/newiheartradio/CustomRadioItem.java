/*
 * Plain mutable record for one custom radio entry, with each field starting as "0", an empty
 * string or false instead of null.
 */
package com.galsaza.model.newiheartradio;

public class CustomRadioItem 
{
	public String radioId = "0";
	public String title = "";
	public String description = "";
	public String sortOrder = "0";
	public String imageUrl = "0";
	public String artistName = "";
	public boolean selected = false;
}
