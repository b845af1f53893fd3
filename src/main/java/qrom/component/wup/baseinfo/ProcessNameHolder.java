/*
 * Supplies the value behind BaseInfoManager.getCurProcessName, read by
 * PhoneStatUtils.getCurProcessName with the application context taken from ContextHolder.
 */
package qrom.component.wup.baseinfo;

import qrom.component.wup.base.ContextHolder;
import qrom.component.wup.base.utils.PhoneStatUtils;
import qrom.component.wup.base.utils.ValueCacheHolder;

final class ProcessNameHolder extends ValueCacheHolder {

	ProcessNameHolder(BaseInfoManager owner) {
		this.owner = owner;
	}

	@Override
	protected final Object buildValue() {
		return PhoneStatUtils.getCurProcessName(ContextHolder.getApplicationContextForSure());
	}
	
	final BaseInfoManager owner;
}
