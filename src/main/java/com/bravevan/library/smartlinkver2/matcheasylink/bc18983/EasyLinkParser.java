/*
 * Turns a CRLF-separated discovery reply into a map of device fields, or null. It needs an
 * "EASYLINK: 1" line, then reads LOCATION, MES, USN and SERVER lines, later lines overwriting
 * earlier ones, and keeps the map only if it has an IP and suits the configured product type.
 */
package com.bravevan.library.smartlinkver2.matcheasylink.bc18983;

import com.bravevan.library.smartlinkver2.EasyLinkConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class EasyLinkParser {

	public static synchronized Map<String,Object> parse(String str)
	{
		String [] lines = str.split("\r\n");
		
		boolean isEasyLink = false;
		Map<String,Object>  map=new HashMap<String,Object>();
		
		String key="EASYLINK";
		for (String line : lines) { 
			if(line.startsWith("EASYLINK:"))
			{
				// The offset skips the colon and one more character, so "EASYLINK: 1" yields "1".
				String its = line.substring("EASYLINK:".length()+1).trim();
				if(its.equals("1"))
				{
					isEasyLink = true;
					map.put(key,"1");
					break;					
				}
				
			} 
		}
		
		if(!isEasyLink)
		{
			return null;
		}
		// A reply without a SERVER line is plain HTTP, like one whose SERVER line names no HTTPS.
		map.put("SECURITY_MODE", "HTTP");
		try {
		int len = lines.length;
		for (int i = 0; i < len; i++) {			 
			String dataade = lines[i];
			if (dataade.startsWith("LOCATION")) { 
				String sLINK = dataade.substring("LOCATION:".length()+1);
				URL url =new URL(sLINK);
				String address = url.getHost();
				map.put("IP", address);
			}
			else if (dataade.startsWith("MES")) {
				map.put("MES", dataade.substring("MES:".length()+1));
			}
			else
			if (dataade.startsWith("USN")) { 
				String suuid = dataade.substring("USN:".length()+1);
				String[] uuids = suuid.split("::");
				// For "USN: uuid:abc::urn" this gives "uuid:abc" and the next steps keep "abc";
				// without a colon indexOf is -1, so the whole value stays.
				String uuid = uuids[0].trim();

				int luuid = uuid.indexOf(":");
				luuid++;
				uuid = uuid.substring(luuid);
				map.put("UUID", uuid);
			}
			else if (dataade.startsWith("SERVER")) {
				// HTTPS 2.0 is tested first because any line holding it also holds HTTPS.
				if (dataade.contains("HTTPS 2.0")) {
					map.put("SECURITY_MODE", "HTTPS 2.0");
				} else if (dataade.contains("HTTPS")) {
					map.put("SECURITY_MODE", "HTTPS");
				} else {
					map.put("SECURITY_MODE", "HTTP");
				}
			}
		} 
		
		
		
		if (map.containsKey("IP")) {
			
			// Any other product type falls through to the null return.
			final ProductType type = EasyLinkConfig.productType;
			if(type==ProductType.MAINMUZO) //主模式，无需MES字段
			{
				return map;
			}
			else
			if(type==ProductType.ALIBABA)
			{//需要获得MES，
				if(map.containsKey("MES")) //含有MES
				{
					return map;
				}
				else
				{
					return null;
				}
			}
			else
			if(type==ProductType.LOCAL_TESTER)
			{
				return map;
			}
		}		

			
		} catch (MalformedURLException e) {	 
			// A LOCATION value that is not a valid URL discards the whole reply.
			e.printStackTrace();
		}
		return null;
	}
	
	
}
