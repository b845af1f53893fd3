/*
 * Supplies the value behind BaseInfoManager.getOriginalChannel by asking QRomQuaFactory for the
 * original channel of the application context.
 */
package qrom.component.wup.baseinfo;

import qrom.component.wup.QRomQuaFactory;
import qrom.component.wup.base.ContextHolder;
import qrom.component.wup.base.utils.ValueCacheHolder;

final class ChannelHolder extends ValueCacheHolder {

	ChannelHolder(BaseInfoManager owner) {
		this.owner = owner;
	}

	@Override
	protected final Object buildValue() {
		return QRomQuaFactory.getOriginalChannel(ContextHolder.getApplicationContextForSure());
	}
	final BaseInfoManager owner;
}
