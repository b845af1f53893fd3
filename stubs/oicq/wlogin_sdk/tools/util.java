// Stand-in for the Tencent wlogin (QQ sign-in) SDK (not served): result-code checks.
package oicq.wlogin_sdk.tools;

public final class util {
    /** The result of a step for an account that has no stored signature. */
    public static final int E_NO_SIGNATURE = -1004;

    private util() {
    }

    /** Whether the code says the account's stored sign-in is gone, so it should be cleared. */
    public static boolean shouldKick(int ret) {
        return ret == E_NO_SIGNATURE;
    }
}
