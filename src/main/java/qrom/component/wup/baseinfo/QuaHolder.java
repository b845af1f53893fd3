/*
 * Builds the QUA string behind BaseInfoManager.getQua through QRomQuaFactory.buildQua and logs the
 * result before returning it.
 */
package qrom.component.wup.baseinfo;

import android.content.Context;

import qrom.component.log.QRomLog;
import qrom.component.wup.QRomQuaFactory;
import qrom.component.wup.base.ContextHolder;
import qrom.component.wup.base.utils.ValueCacheHolder;

final class QuaHolder extends ValueCacheHolder {

	QuaHolder(BaseInfoManager owner) {
		this.owner = owner;
	}

	@Override
	protected final Object buildValue() {
		Context context = ContextHolder.getApplicationContextForSure();
		
		String qua = QRomQuaFactory.buildQua(context);
		// The tag matches the other holders' logs, and a null QUA would print as "null" rather
		// than throw.
		QRomLog.i("BaseInfoManager", new StringBuilder().append("buildQua qua is ").append(qua).toString());
		return qua;
	}
	final BaseInfoManager owner;
}
