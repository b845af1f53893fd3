/*
 * Holds the result of a sign-up call: error details, session and profile data, and a copy of the
 * first error. The single shared instance is created lazily, and callers read and write its public
 * fields directly, so a write through any holder of getInstance() is seen by all others.
 */
package com.galsaza.model.newiheartradio;

import java.io.Serializable;

public class NIHRSignUpItem implements Serializable
{
	public String errors_description = "";
	public int errors_code = 0;
	public String errors_debugInfo = "";
	public int errors_httpCode = 0;
	
	public int duration = 0;
	public boolean success = false;
	public String sessionId = "";
	public String profileId = "";
	public String countryCode = "";
	public String accountType = "";
	public String oauths = "";
	public boolean newUser = false;
	
	public String firstError_description = "";
	public int firstError_code = 0;
	public String firstError_debugInfo = "";
	public int firstError_httpCode = 0;
	
	private static NIHRSignUpItem instance = null; 
	private NIHRSignUpItem()
	{
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static NIHRSignUpItem getInstance()
	{
		if (instance == null)
			instance = new NIHRSignUpItem();
		return instance;
	}
	
	/**
	 * Prints only sessionId and profileId, under the IHRLoginItem label.
	 */
	@Override
	public String toString()
	{
		return "IHRLoginItem [sessionId=" + sessionId + ", profileId="
				+ profileId + "]";
	}
}
