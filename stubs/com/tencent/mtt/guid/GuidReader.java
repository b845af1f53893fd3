// Stand-in for the Tencent QQ-browser GUID SDK (not served): reads the QQ-browser GUID.
package com.tencent.mtt.guid;

public interface GuidReader {
    String getStrGuid();

    boolean isGuidValid();
}
