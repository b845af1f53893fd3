// Stand-in for the Tencent QRom WUP component (not served): the TCM string; without the ROM's TCM service it is empty.
package qrom.component.wup.baseinfo;

import qrom.component.wup.base.utils.ValueCacheHolder;

final class TcmStringHolder extends ValueCacheHolder<String> {
    final TcmManager owner;

    TcmStringHolder(TcmManager owner) {
        this.owner = owner;
    }

    @Override
    protected String buildValue() {
        return "";
    }
}
