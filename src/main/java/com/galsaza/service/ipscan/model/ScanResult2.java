/*
 * Holds one device found by the IP scan: its address, the UPnP UUID used as the map key and USN, a
 * second UUID, and an optional MAC.
 */
package com.galsaza.service.ipscan.model;

public class ScanResult2 {
	private String ip;
	private String uuid;
	private String statUuid;
	private String mac;

	/**
	 * Leaves mac null, so buildSsdpResponse then omits the MAC header.
	 */
	public ScanResult2(String ip, String uuid, String statUuid) {
		this.ip = ip;
		this.uuid = uuid;
		this.statUuid = statUuid;
	}

	public ScanResult2(String ip, String uuid, String statUuid, String mac) {
		this.ip = ip;
		this.uuid = uuid;
		this.statUuid = statUuid;
		this.mac = mac;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getIp() {
		return this.ip;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return this.uuid;
	}

	public void setStatUuid(String statUuid) {
		this.statUuid = statUuid;
	}

	public String getStatUuid() {
		return this.statUuid;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getMac() {
		return this.mac;
	}

	@Override
	public String toString() {
		return ip + "@" + uuid + "@" + statUuid;
	}
}
