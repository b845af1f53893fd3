/*
 * Process-wide singleton that keeps two ArrayAdapters of UPnP devices: the full discovered list
 * and the menu list. A ReentrantLock guards adapter access, and the add and remove methods also
 * hold the object monitor. init must run first, because before that the adapters are null.
 * Re-adding an equal device swaps it in at its old position, so list order stays stable. Menu
 * changes are reported to MenuSlideManager and then to the adapter's observers.
 */
package com.galsaza.model;

import android.app.Application;
import android.widget.ArrayAdapter;

import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.utils.StringUtils;

import java.util.concurrent.locks.ReentrantLock;

import org.teleal.cling.model.meta.Device;

public class DeviceRegistry {
	private static DeviceRegistry instance = new DeviceRegistry();
	private DeviceRegistry() {}
	
	public static DeviceRegistry getInstance() {
		return instance;
	}
	
	ReentrantLock lock = new ReentrantLock();
	
	private ArrayAdapter<Device> deviceAdapter;
	private ArrayAdapter<Device> menuAdapter;
	public Device selectedDevice;
	public String selectedUuid;
	public int selectedIndex = -1;
	public int flag = 0;
	public int level = 1;
	
	/**
	 * Builds fresh adapters and clears the selection, dropping any devices held before.
	 */
	public void init(Application ctx) {
		lock.lock();
		try {
			deviceAdapter = new ArrayAdapter<Device>(ctx, android.R.layout.simple_list_item_1);
			menuAdapter = new ArrayAdapter<Device>(ctx, android.R.layout.simple_list_item_1);
			
			selectedDevice = null;
			selectedUuid = null;
		} finally {
			lock.unlock();
		}
	}
	
	public synchronized void addDevice(Device device) {
		lock.lock();
		int position;
		try  {
			// getPosition uses Device.equals. Removing and re-inserting at the same index replaces
			// the stored instance with the new one without moving it.
			position = deviceAdapter.getPosition(device);
			if (position >= 0) {
				deviceAdapter.remove(device);
				deviceAdapter.insert(device, position);
			} else {
				this.deviceAdapter.add(device);
			}
			deviceAdapter.notifyDataSetChanged();
		} finally {
			lock.unlock();
		}
	}
	
	public synchronized void addMenuDevice(Device device) {
		lock.lock();
		try {
			int pos = menuAdapter.getPosition(device);
			if (pos >= 0) {
				menuAdapter.remove(device);
				menuAdapter.insert(device, pos);
			} else {
				menuAdapter.add(device);
			}
			// MenuSlideManager is notified before the adapter refresh, both while the lock is
			// still held.
			MenuSlideManager.getInstance().notifyMdsChanged();
			menuAdapter.notifyDataSetChanged();
		} finally {
			lock.unlock();
		}
	}
	
public synchronized void removeMenuDevice(Device device) {
	lock.lock();
	try {
		int pos = menuAdapter.getPosition(device);
		if (pos >= 0)
		{
			menuAdapter.remove(device);
		}
		// Listeners are notified even when the device was not in the list.
		MenuSlideManager.getInstance().notifyMdsChanged();
		menuAdapter.notifyDataSetChanged();
	} finally {
		lock.unlock();
	}
}
	
	public int getMenuDeviceCount() {
		lock.lock();
		try {
			return menuAdapter.getCount();
		} finally {
			lock.unlock();
		}
	}
	
	public ArrayAdapter<Device> getMenuAdapter() {
		lock.lock();
		try {
			// Returns the live adapter, so callers that change it bypass this lock.
			return menuAdapter;
		} finally {
			lock.unlock();
		}
	}
	
	public void clearMenuDevices() {
		lock.lock();
		try {
			menuAdapter.clear();
		} finally {
			lock.unlock();
		}
	}
	
	public void clearDevices() {
		lock.lock();
		try {
			deviceAdapter.clear();
		} finally {
			lock.unlock();
		}
	}
	
	public Device findDevice(String uuid) {
		if (!StringUtils.isBlank(uuid)) {
			lock.lock();
				// This early return must release the lock itself, because the try/finally starts
				// after it.
				if (deviceAdapter == null || deviceAdapter.getCount() == 0) {
					lock.unlock();
					return null;
				}
				
				try {
					int count = deviceAdapter.getCount();
					for (int idx = 0; idx < count; idx++) {
						Device device = deviceAdapter.getItem(idx);
						if (device != null && device.getIdentity() != null) {
							// Matching is loose and goes through uuidMatches, so a uuid passed
							// with or without the "uuid:" prefix and dashes still finds the
							// device.
							if(uuidMatches(device.getIdentity().getUdn().toString(), uuid)) {
								return device;
							}
						}
					}
					
					return null;
				} finally {
					lock.unlock();
				}
			} else {
				return null;
			}
	}
	
	// Two uuids match when one normalized form contains the other, ignoring case
	public boolean uuidMatches(String uuidA, String uuidB) {
		if (!StringUtils.isBlank(uuidA) && !StringUtils.isBlank(uuidB)) {
			String u1 = normalizeUuid(uuidA);
			String u2 = normalizeUuid(uuidB);
			// Example: "uuid:AB-12" and "ab12" both normalize to AB12/ab12, which are equal once
			// lowercased, so they match. Any substring relation also counts as a match.
			if (u1.toLowerCase().contains(u2.toLowerCase()) || u2.toLowerCase().contains(u1.toLowerCase())) {
				return true;
			}
		}
		
		return false;
	}
	
	public String normalizeUuid(String uuid) {
		if (StringUtils.isBlank(uuid)) {
			return "";
		}
		
		String ret = uuid;
		if (ret.contains("uuid:"))
			ret = ret.replaceAll("uuid:", "");
		if (ret.contains("-"))
			ret = ret.replaceAll("-", "");
		
		return ret;
	}

	public Device removeDeviceByUuid(String uuid) {
		lock.lock();
		try {
			Device ret = null;
			for (int i = 0; i < deviceAdapter.getCount(); i++) {
				Device d = deviceAdapter.getItem(i);
				String id = d.getIdentity().getUdn().toString();
				// Unlike findDevice, this needs the full UDN string to be exactly equal, including
				// any "uuid:" prefix.
				if (id != null && id.equals(uuid)) {
					ret = d;
					break;
				}
			}
			
			if (ret != null) {
				deviceAdapter.remove(ret);
			}
			
			return ret;
		} finally {
			lock.unlock();
		}
	}
}
