package qrom.component.wup.baseinfo;

import qrom.component.wup.base.ContextHolder;
import qrom.component.wup.base.utils.PhoneStatUtils;
import qrom.component.wup.base.utils.StringUtil;
import qrom.component.wup.base.utils.ValueCacheHolder;

/**
 * Builds the IMEI from the application context; unlike the other holders, it rejects an empty
 * result.
 */
final class ImeiHolder extends ValueCacheHolder {

	ImeiHolder(BaseInfoManager owner) {
		this.owner = owner;
	}

	@Override
	protected final Object buildValue() {
		return PhoneStatUtils.getImei(ContextHolder.getApplicationContextForSure());
	}

	// An empty IMEI is not cached, so it is read again on the next request.
	@Override
	protected final boolean isValueValid() {
		return !StringUtil.isEmpty((String)mValue);
	}
	
	final BaseInfoManager owner;
}
