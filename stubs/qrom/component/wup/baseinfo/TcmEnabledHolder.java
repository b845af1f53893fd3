// Stand-in for the Tencent QRom WUP component (not served): whether the ROM's TCM service package is installed.
package qrom.component.wup.baseinfo;

import android.content.pm.PackageManager;

import qrom.component.wup.base.ContextHolder;
import qrom.component.wup.base.utils.ValueCacheHolder;

final class TcmEnabledHolder extends ValueCacheHolder<Boolean> {
    final TcmManager owner;

    TcmEnabledHolder(TcmManager owner) {
        this.owner = owner;
    }

    @Override
    protected Boolean buildValue() {
        try {
            ContextHolder.getApplicationContextForSure().getPackageManager().getPackageInfo(TcmManager.getTcmPackageName(), 0);
            return Boolean.TRUE;
        } catch (PackageManager.NameNotFoundException e) {
            return Boolean.FALSE;
        }
    }
}
