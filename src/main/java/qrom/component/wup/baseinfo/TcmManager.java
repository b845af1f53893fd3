/*
 * Holds one shared instance that answers whether TCM is enabled and what its string is. Each
 * answer comes from a ValueCacheHolder subclass built with this manager, and the package name is a
 * fixed constant.
 */
package qrom.component.wup.baseinfo;

import qrom.component.wup.base.utils.ValueCacheHolder;

public class TcmManager {

	public static TcmManager getInstance() {
		if(instance==null) {
			synchronized(TcmManager.class) {
				if(instance==null) {
					instance = new TcmManager();
				}
			}
		}
		return instance;
	}

	private static TcmManager instance;
	/**
	 * Evaluates to "TcmManager", the class's simple name.
	 */
	static final String TAG = TcmManager.class.getSimpleName();
	private ValueCacheHolder<Boolean> tcmEnabled = new TcmEnabledHolder(this);
	private ValueCacheHolder<String> tcmString = new TcmStringHolder(this);

	public final boolean isTcmEnabled() {
		Boolean enabled = this.tcmEnabled.getValue();
		// A null holder value is reported as disabled rather than being unboxed.
		return enabled == null ? false : enabled.booleanValue();
	}
	public static String getTcmPackageName() {
		return "com.tencent.qrom.tms.tcm";
	}
	public final String getTcmString() {
		return this.tcmString.getValue();
	}

	protected TcmManager() {}

	static final class SortEntry {
		public SortEntry(String name, int priority) {
			this.name = name;
			this.priority = priority;
		}

		String name;
		int priority;
	}
}
