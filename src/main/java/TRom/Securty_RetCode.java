/*
 * Enum-style set of eight security return codes, each an instance pairing an int value with its
 * name. The constructor registers each instance in __values at its given slot, and convert finds
 * an instance by int value or by name with a linear scan.
 */
package TRom;

import java.io.Serializable;

public final class Securty_RetCode implements Serializable{
    public static final int _SEC_RC_APP_PUBKEY_EXPIRED = -4;

    public static final int _SEC_RC_DECRYPT_FAILED = -6;

    public static final int _SEC_RC_INVALID_APP = -1;

    public static final int _SEC_RC_INVALID_PARAM = -5;

    public static final int _SEC_RC_INVALID_SESSIONID = -2;

    public static final int _SEC_RC_OK = 0;

    public static final int _SEC_RC_ROOT_PUBKEY_EXPIRED = -3;

    public static final int _SEC_RC_SERVER_ERR = -999;

    /**
     * Must be declared above the constants: static initialisers run top to bottom, so the array
     * has to exist before the constructors store into it, or class loading fails with a
     * NullPointerException.
     */
    private static Securty_RetCode[] __values = new Securty_RetCode[8];

    /**
     * The first argument is the slot in __values, the second the wire value. For example,
     * SEC_RC_SERVER_ERR sits in slot 7 with value -999.
     */
    public static final Securty_RetCode SEC_RC_APP_PUBKEY_EXPIRED = new Securty_RetCode(4, _SEC_RC_APP_PUBKEY_EXPIRED, "SEC_RC_APP_PUBKEY_EXPIRED");

    public static final Securty_RetCode SEC_RC_DECRYPT_FAILED = new Securty_RetCode(6, _SEC_RC_DECRYPT_FAILED, "SEC_RC_DECRYPT_FAILED");

    public static final Securty_RetCode SEC_RC_INVALID_APP = new Securty_RetCode(1, _SEC_RC_INVALID_APP, "SEC_RC_INVALID_APP");

    public static final Securty_RetCode SEC_RC_INVALID_PARAM = new Securty_RetCode(5, _SEC_RC_INVALID_PARAM, "SEC_RC_INVALID_PARAM");

    public static final Securty_RetCode SEC_RC_INVALID_SESSIONID = new Securty_RetCode(2, _SEC_RC_INVALID_SESSIONID, "SEC_RC_INVALID_SESSIONID");

    public static final Securty_RetCode SEC_RC_OK = new Securty_RetCode(0, _SEC_RC_OK, "SEC_RC_OK");

    public static final Securty_RetCode SEC_RC_ROOT_PUBKEY_EXPIRED = new Securty_RetCode(3, _SEC_RC_ROOT_PUBKEY_EXPIRED, "SEC_RC_ROOT_PUBKEY_EXPIRED");

    public static final Securty_RetCode SEC_RC_SERVER_ERR = new Securty_RetCode(7, _SEC_RC_SERVER_ERR, "SEC_RC_SERVER_ERR");

    /**
     * Scans slots 0 to 7 comparing value(); convert(-3) returns SEC_RC_ROOT_PUBKEY_EXPIRED. An
     * unknown value throws AssertionError when assertions are enabled and otherwise returns null.
     */
    public static Securty_RetCode convert(int n){
        for(int i = 0; i < __values.length; i++){
            if(__values[i].value() == n)
                return __values[i];

        }

        assert(false);
        return null;
    }

    /**
     * Matches the exact, case-sensitive name from toString, such as "SEC_RC_OK". An unmatched name
     * ends as in the int overload.
     */
    public static Securty_RetCode convert(String s){
        for(int i = 0; i < __values.length; i++){
            if(__values[i].toString().equals(s))
                return __values[i];

        }

        assert(false);
        return null;
    }

    public final int value(){
        return __value;
    }

    public final String toString(){
        return __T;
    }

    private Securty_RetCode(int index, int n, String s){
        __T = new String();
        __T = s;
        __value = n;
        // Each construction overwrites its slot, so two constants given the same index would leave
        // only the later one findable.
        __values[index] = this;
    }

    private int __value;

    private String __T;
}
