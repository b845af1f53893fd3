/*
 * Supplies the value behind BaseInfoManager.getLC, read from QRomQuaFactory.getLC with the
 * application context from ContextHolder.
 */
package qrom.component.wup.baseinfo;

import qrom.component.wup.QRomQuaFactory;
import qrom.component.wup.base.ContextHolder;
import qrom.component.wup.base.utils.ValueCacheHolder;

final class LcHolder extends ValueCacheHolder {

	LcHolder(BaseInfoManager owner) {
		this.owner = owner;
	}

	@Override
	protected final Object buildValue() {
		return QRomQuaFactory.getLC(ContextHolder.getApplicationContextForSure());
	}
	
	final BaseInfoManager owner;
}
