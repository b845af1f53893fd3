/*
 * Singleton Observable that broadcasts skin changes: observers register on getInstance() and
 * receive a SkinMessage of type SKIN_CHANGED, with null data, each time notifySkinChanged runs.
 */
package com.galsaza.action.skin;

import java.util.Observable;

public class SkinInstaller extends Observable {

	public static enum SkinMessageType {
		SKIN_CHANGED
	}

	public static class SkinMessage {
		SkinMessageType type;

		public SkinMessage(SkinMessageType type, String data) {
			this.type = type;
			this.data = data;
		}

		private String data;
	}

	private SkinInstaller() {

	}

	public static SkinInstaller getInstance() {
		return InstanceHolder.instance;
	}

	public void notifySkinChanged() {
		// java.util.Observable's notifyObservers does nothing unless setChanged was called first.
		setChanged();
		notifyObservers(new SkinMessage(SkinMessageType.SKIN_CHANGED, null));
	}

	static class InstanceHolder {
		public static SkinInstaller instance = new SkinInstaller();
	}
}
