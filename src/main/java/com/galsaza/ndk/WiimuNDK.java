/*
 * Loads a native library when the class initializes and declares three native string methods.
 */
package com.galsaza.ndk;

public class WiimuNDK {
	
	public WiimuNDK(){
	}
	
	static{
    	System.loadLibrary("wiimundk");
    }

    public native String securityPwd();
    public native String securityPwd1();
    public native String encryptPwd(String pwd);
}
