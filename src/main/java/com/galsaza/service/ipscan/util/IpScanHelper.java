/*
 * Gathers static helpers for the IP scan: a cache folder with lock-guarded file create, write and
 * delete, the shared devicesByUuid map, IPv4 parsing and subnet comparison, a reachability probe,
 * and the project-prefix check. The cache folder is made when the class loads, so
 * WAApplication.instance must already exist by then.
 */
package com.galsaza.service.ipscan.util;

import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.service.ipscan.model.ScanResult2;
import com.zentalia.uart.util.ByteUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class IpScanHelper {
	public static final String cacheDir;

	static {
		cacheDir = WAApplication.instance.getCacheDir().getAbsolutePath() + File.separator + "ipscan";

		File file = new File(cacheDir);
		if (!file.exists() || !file.isDirectory()) {
			file.mkdirs();
		}
	}

	private static ReentrantLock fileLock  = new ReentrantLock();

	/**
	 * Returns null for a null name; otherwise returns the file under cacheDir, created empty if it
	 * is missing.
	 */
	public static File getCacheFile(String filename) {
		File file = null;
		if(filename != null){
			String fpath = cacheDir + File.separator + filename;
			file = new File(fpath);
			if(!file.exists()){
				file = createFile(fpath);
			}
		}

		return file;
	}

	public static File createFile(String filename) {
		fileLock.lock();

		File outFile = new File(filename);
		if(outFile.exists() == false){

			try {
				outFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		fileLock.unlock();

		return outFile;
	}

	public static void deleteCacheFile(String filename){
		fileLock.lock();
		File file = filename != null ? new File(cacheDir + File.separator + filename) : null;
		if(file!=null){
			file.delete();
		}

		fileLock.unlock();
	}

	public static void writeToFile(String text, String filename){
		fileLock.lock();
		// getCacheFile takes fileLock again through createFile; ReentrantLock lets the owning
		// thread re-enter, so this does not deadlock. The file is then overwritten, not appended,
		// with text in the platform default charset.
		File givenFile = getCacheFile(filename);
		FileOutputStream fout= null;
		try{
			fout = new FileOutputStream(givenFile, false);
			fout.write(text.getBytes());
			fout.flush();
		}catch(Exception e){
			e.printStackTrace();
		}catch(AssertionError e){
			e.printStackTrace();
		}finally{
			if(fout!=null){
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		fileLock.unlock();
	}

	/**
	 * Filled by IPScanReceiver when it announces a device, keyed by UPnP UUID.
	 */
	public static ConcurrentHashMap<String, ScanResult2> devicesByUuid = new ConcurrentHashMap<String, ScanResult2>();

	// Compares the low 24 bits, i.e. the first three octets of both addresses
	public static boolean isSameSubnet(String ip1, String ip2) {
		long hash1 = ByteUtils.encode(ipToInt(ip1)) & 0x00ffffff;
		long hash2 = ByteUtils.encode(ipToInt(ip2)) & 0x00ffffff;

		return (int)hash1 == (int)hash2;
	}

	public static int ipToInt(String ipString) {
		int iret = 0;
        String[] parts = ipString.split("\\.");
        if (parts.length == 4) {
        	byte[] ipBytes = new byte[parts.length];
            for (int i = 0; i < ipBytes.length; i++) {
            	ipBytes[i] = (byte)Integer.parseInt(parts[i]);
            }
            iret = bytesToInt(ipBytes);
        }

        return iret;
    }

	// First octet goes into the lowest byte
	private static int bytesToInt(byte[] bArr) {
        int iRet = (bArr[0] & 0x000000FF) | ((bArr[1] << 8) & 0x0000FF00)
        		| ((bArr[2] << 16) & 0x00FF0000)
        		| ((bArr[3] << 24) & 0xFF000000);
        return iRet;
	}

	public static boolean isHostReachable(String ip) {
		boolean ret = false;
		try {
			// Waits up to 3000 ms; an unknown host or an I/O error counts as unreachable.
			ret = InetAddress.getByName(ip).isReachable(3000);
		} catch (IOException e) {
		}

		return ret;
	}

	public static boolean pingHost(final String ip, final int count) {
		boolean ret = false;
		ret = isHostReachable(ip);
		return ret;
	}

	public static boolean isSupportedDevice(String project) {
		// True only for a non-empty project starting with one of these prefixes; IPScanReceiver
		// announces only devices for which this is false.
		return !TextUtils.isEmpty(project) && (project.startsWith("HMDX")
				|| project.startsWith("bk")
				|| project.startsWith("HX-P590")
				|| project.startsWith("HX-P790")
				|| project.startsWith("HX-W200"));
	}
}
