/*
 * Supplies the version number behind BaseInfoManager.getAppVersionNo from QRomQuaFactory and logs
 * it.
 */
package qrom.component.wup.baseinfo;

import qrom.component.log.QRomLog;
import qrom.component.wup.QRomQuaFactory;
import qrom.component.wup.base.ContextHolder;
import qrom.component.wup.base.utils.ValueCacheHolder;

final class VersionHolder extends ValueCacheHolder {

	VersionHolder(BaseInfoManager owner) {
		this.owner = owner;
	}

	@Override
	protected final Object buildValue() {
		String version = QRomQuaFactory.getAppVersionNo(ContextHolder.getApplicationContextForSure());
		// Logged under the BaseInfoManager tag with a "VN is" prefix, beside the QUA and
		// publish-type lines.
		QRomLog.i("BaseInfoManager", new StringBuilder().append("VN is ").append(version).toString());
		return version;
	}
	
	final BaseInfoManager owner;
}
