// Stand-in for the Tencent TVS login SDK (not served): the kinds of saved location.
package com.tencent.ai.tvs.env;

public enum ELocationType {
    HOME,
    COMPANY
}
