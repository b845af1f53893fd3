/*
 * Serializable request with four string fields, written and read under Jce tags 1 to 4. writeTo
 * and readFrom must keep the same tag per field for a round trip to work. The display methods
 * render the fields as text.
 */
package TRom;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SessionInfoReq extends JceStruct implements Cloneable{
    public final String className(){
        return "TRom.SessionInfoReq";
    }

    public final String fullClassName(){
        return "TRom.SessionInfoReq";
    }

    /**
     * Fields start as empty strings rather than null.
     */
    public SessionInfoReq(){
        sApp = "";
        sAppToken = "";
        sSessionId = "";
        sUserKey = "";
    }

    /**
     * Given values replace the empty defaults as-is, so a null argument leaves that field null.
     */
    public SessionInfoReq(String app, String appToken, String sessionId, String userKey){
        sApp = "";
        sAppToken = "";
        sSessionId = "";
        sUserKey = "";
        sApp = app;
        sAppToken = appToken;
        sSessionId = sessionId;
        sUserKey = userKey;
    }

    public final String getSApp(){
        return sApp;
    }

    public final void setSApp(String s){
        sApp = s;
    }

    public final String getSAppToken(){
        return sAppToken;
    }

    public final void setSAppToken(String s){
        sAppToken = s;
    }

    public final String getSSessionId(){
        return sSessionId;
    }

    public final void setSSessionId(String s){
        sSessionId = s;
    }

    public final String getSUserKey(){
        return sUserKey;
    }

    public final void setSUserKey(String s){
        sUserKey = s;
    }

    /**
     * Two requests are equal when all four fields match under JceUtil.equals.
     */
    public final boolean equals(Object obj){
        if(obj == null)
            return false;
        else{
            SessionInfoReq sessioninforeq = (SessionInfoReq)obj;
            return JceUtil.equals(sApp, sessioninforeq.sApp) && JceUtil.equals(sAppToken, sessioninforeq.sAppToken) && JceUtil.equals(sSessionId, sessioninforeq.sSessionId) && JceUtil.equals(sUserKey, sessioninforeq.sUserKey);
        }
    }

    /**
     * Every instance hashes to 0, after printing the stack trace of a locally thrown exception.
     */
    public final int hashCode(){
        try{
            throw new Exception("Need define key first!");
        }
        catch(Exception exception){
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * Shallow copy through super.clone; the String fields are shared. If cloning throws, the
     * result is an AssertionError under -ea and null otherwise.
     */
    public final Object clone(){
        Object obj;
        try{
            obj = super.clone();
        }
        catch(CloneNotSupportedException clonenotsupportedexception){
            assert false;
            return null;
        }
        return obj;
    }

    public final void writeTo(JceOutputStream jceoutputstream){
        // Tag numbers, not write order, identify fields on the wire; each field here goes out
        // under a fixed tag from 1 to 4.
        jceoutputstream.write(sApp, 1);
        jceoutputstream.write(sAppToken, 2);
        jceoutputstream.write(sSessionId, 3);
        jceoutputstream.write(sUserKey, 4);
    }

    public final void readFrom(JceInputStream jceinputstream){
        // The true flag marks each tag as required, unlike SessionInfoRsp, which reads its tag as
        // optional.
        sApp = jceinputstream.readString(1, true);
        sAppToken = jceinputstream.readString(2, true);
        sSessionId = jceinputstream.readString(3, true);
        sUserKey = jceinputstream.readString(4, true);
    }

    public final void display(StringBuilder stringbuilder, int i){
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.display(sApp, "sApp");
        jcedisplayer.display(sAppToken, "sAppToken");
        jcedisplayer.display(sSessionId, "sSessionId");
        jcedisplayer.display(sUserKey, "sUserKey");
    }

    /**
     * Passes true for every field except the last, which gets false.
     */
    public final void displaySimple(StringBuilder stringbuilder, int i){
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.displaySimple(sApp, true);
        jcedisplayer.displaySimple(sAppToken, true);
        jcedisplayer.displaySimple(sSessionId, true);
        jcedisplayer.displaySimple(sUserKey, false);
    }

    public String sApp;

    public String sAppToken;

    public String sSessionId;

    public String sUserKey;
}
