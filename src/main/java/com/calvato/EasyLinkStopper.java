/*
 * Sends the EasyLinkResponseStop command by HTTP GET to the given IP. Returns true only if the
 * request and one read of the reply throw nothing, and false for a null IP.
 */
package com.calvato;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class EasyLinkStopper {

	public static boolean stopEasyLink(String soruceIp) {
		boolean success = false;
		if (soruceIp != null) {

			String url = "http://" + soruceIp
					+ "/httpapi.asp?command=EasyLinkResponseStop";

			try {
				URL host = new URL(url);
				URLConnection urlConnection = host.openConnection();
				urlConnection.setReadTimeout(20 * 1000);
				urlConnection.getHeaderFields();
				InputStream inputStream = urlConnection.getInputStream();
				byte[] msg_buffer = new byte[100];
				// Up to 100 bytes are read and thrown away; the reply content is never checked.
				inputStream.read(msg_buffer);
				inputStream.close();

				success = true;
			} catch (Exception e) {
				Log.e("Error", "Exception  here stopEasylin  ");
				e.printStackTrace();
			}
		}
		return success;
	}

}
