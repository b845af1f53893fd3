/*
 * Shared, mutable static TuneIn OPML endpoints and navigation state. browseUrl appends partnerId
 * once, at class load, so reassigning partnerId later leaves browseUrl unchanged.
 */
package com.galsaza.action.tune.model;

import java.util.HashMap;
import java.util.Stack;

public class TuneInUrls {

	public static String partnerId = "YOUR_PARTNER_ID";

	public static String browseUrl = "http://opml.radiotime.com/Browse.ashx?partnerId=" + partnerId;

	public static String searchUrl = "http://opml.radiotime.com/Search.ashx?query=";

	public static String lastUrl = "";
	public static String currentUrl = "";
	private static Stack<String> navigationStack = new Stack<String>();
	private static HashMap<String, String> urlCache = new HashMap<String, String>();
}
