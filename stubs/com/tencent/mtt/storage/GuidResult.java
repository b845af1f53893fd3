// Stand-in for the Tencent QQ-browser GUID SDK (not served): a GUID and its validation bytes.
package com.tencent.mtt.storage;

final class GuidResult {
    final byte[] guid;
    final byte[] validation;

    GuidResult(byte[] guid, byte[] validation) {
        this.guid = guid;
        this.validation = validation;
    }
}
