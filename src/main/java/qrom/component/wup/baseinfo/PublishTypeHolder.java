/*
 * Supplies the value behind BaseInfoManager.getAppSnPublishType from QRomQuaFactory and logs what
 * it got.
 */
package qrom.component.wup.baseinfo;

import qrom.component.log.QRomLog;
import qrom.component.wup.QRomQuaFactory;
import qrom.component.wup.base.ContextHolder;
import qrom.component.wup.base.utils.ValueCacheHolder;

final class PublishTypeHolder extends ValueCacheHolder {

	PublishTypeHolder(BaseInfoManager owner) {
		this.owner = owner;
	}

	@Override
	protected final Object buildValue() {
		String publishType = QRomQuaFactory.getAppSnPublishType(ContextHolder.getApplicationContextForSure());
		// Uses the tag BaseInfoManager so this line sits with the QUA and version logs; a null
		// result prints as "null".
		QRomLog.i("BaseInfoManager", new StringBuilder().append("AppSnPublishType is ").append(publishType).toString());
		return publishType;
	}
	
	final BaseInfoManager owner;
}
