// Stand-in for the Tencent wlogin (QQ sign-in) SDK (not served): a stored ticket of an account.
package oicq.wlogin_sdk.request;

public class Ticket {
    /** The ticket's bytes. */
    public byte[] c;
    /** When it was issued, in seconds. */
    public long d;

    public Ticket(byte[] c, long d) {
        this.c = c;
        this.d = d;
    }
}
