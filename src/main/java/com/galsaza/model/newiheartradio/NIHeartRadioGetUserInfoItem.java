/*
 * Public, mutable record of the signed-in user: name, session and profile ids, custom radio text,
 * country (default "US") and API host. It also defines three fixed status strings.
 */
package com.galsaza.model.newiheartradio;

import java.io.Serializable;

import com.galsaza.action.iheart.IHeartApiUrls;

public class NIHeartRadioGetUserInfoItem implements Serializable
{
	public final static String 	Action_Timeout = "action timeout";
	public final static String 	Not_Login = "not login";
	public final static String 	LOGIN = "Auto_Define";
	public String msg = "";
	public String name = "";
	public String sessionId = "";
	public String profileId = "";
	public String customRadio = "";
	public String countryCode = "US";
	public String apiUrl = IHeartApiUrls.apiHost;
}
