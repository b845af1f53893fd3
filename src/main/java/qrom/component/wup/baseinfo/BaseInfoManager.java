/*
 * Gives one process-wide access point to app and device identity strings: QUA, version number,
 * publish type, channel, IMEI, LC and process name. Each getter hands off to its own
 * ValueCacheHolder subclass, built with this manager as owner. Each holder's buildValue reads its
 * value through the application context from ContextHolder.
 */
package qrom.component.wup.baseinfo;

import qrom.component.wup.base.utils.ValueCacheHolder;

public class BaseInfoManager {
	private static BaseInfoManager instance;
	private ValueCacheHolder<String> qua = new QuaHolder(this);
	private ValueCacheHolder<String> version = new VersionHolder(this);
	private ValueCacheHolder<String> publishType = new PublishTypeHolder(this);
	private ValueCacheHolder<String> channel = new ChannelHolder(this);
	private ValueCacheHolder<String> imei = new ImeiHolder(this);
	private ValueCacheHolder<String> lc = new LcHolder(this);
	private ValueCacheHolder<String> processName = new ProcessNameHolder(this);

	public final String getQua() {
		return qua.getValue();
	}
	public final String getAppVersionNo() {
		return version.getValue();
	}
	public final String getAppSnPublishType() {
		return publishType.getValue();
	}
	public final String getImei() {
		return imei.getValue();
	}
	public final String getLC() {
		return lc.getValue();
	}
	public final String getCurProcessName() {
		return processName.getValue();
	}
	public final String getOriginalChannel() {
		return channel.getValue();
	}

	protected BaseInfoManager() {}	
	
	/**
	 * The second null check inside the class lock stops two threads that both saw null from each
	 * creating a manager, so later calls share one instance.
	 */
	public static BaseInfoManager getInstance() {
		if(instance==null) {
			synchronized(BaseInfoManager.class) {
				if(instance==null) {
					instance = new BaseInfoManager();
				}
			}
		}
		return instance;
	}
}
