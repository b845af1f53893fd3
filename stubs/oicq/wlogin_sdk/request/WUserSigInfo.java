// Stand-in for the Tencent wlogin (QQ sign-in) SDK (not served): the signatures of a signed-in account, by type.
package oicq.wlogin_sdk.request;

import java.util.HashMap;
import java.util.Map;

public class WUserSigInfo {
    final Map<Integer, byte[]> sigs = new HashMap<Integer, byte[]>();
}
