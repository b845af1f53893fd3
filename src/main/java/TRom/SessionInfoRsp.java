/*
 * Serializable response holding a single optional string, sActiveKey, under Jce tag 1, with
 * equality, cloning and text display around it.
 */
package TRom;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SessionInfoRsp extends JceStruct implements Cloneable{
    public final String className(){
        return "TRom.SessionInfoRsp";
    }

    public final String fullClassName(){
        return "TRom.SessionInfoRsp";
    }

    /**
     * Defaults to an empty string, so a fresh instance writes tag 1 with an empty value.
     */
    public SessionInfoRsp(){
        sActiveKey = "";
    }

    public SessionInfoRsp(String s){
        sActiveKey = "";
        sActiveKey = s;
    }

    public final String getSActiveKey(){
        return sActiveKey;
    }

    public final void setSActiveKey(String s){
        sActiveKey = s;
    }

    /**
     * Equality rests on sActiveKey alone, compared with JceUtil.equals.
     */
    public final boolean equals(Object obj){
        if(obj == null)
            return false;
        else{
            SessionInfoRsp sessioninforsp = (SessionInfoRsp)obj;
            return JceUtil.equals(sActiveKey, sessioninforsp.sActiveKey);
        }
    }

    /**
     * Returns 0 for every instance after printing a stack trace.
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
     * Shallow copy via super.clone; on CloneNotSupportedException it is an AssertionError under
     * -ea, otherwise null.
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
        // A null key is skipped rather than written, so tag 1 is simply absent from the output.
        if(sActiveKey != null)
            jceoutputstream.write(sActiveKey, 1);
    }

    public final void readFrom(JceInputStream jceinputstream){
        // The false flag reads tag 1 as optional, which matches writeTo's skipping of a null key.
        sActiveKey = jceinputstream.readString(1, false);
    }

    public final void display(StringBuilder stringbuilder, int i){
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.display(sActiveKey, "sActiveKey");
    }

    /**
     * The single field is passed false, as the last field.
     */
    public final void displaySimple(StringBuilder stringbuilder, int i){
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
        jcedisplayer.displaySimple(sActiveKey, false);
    }

    public String sActiveKey;
}
