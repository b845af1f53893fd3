/*
 * Response struct carrying a result code, an error message and two optional lists of GeoLocation
 * entries, one for home and one for company. writeTo emits a list only when it is non-null, and
 * readFrom treats tags 2 and 3 as optional. Each static cache list holds a single GeoLocation so
 * the reader knows the element type.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class QueryLocationRsp extends JceStruct {
    static ArrayList<GeoLocation> cache_vHomeLocation = new ArrayList<>();

    static ArrayList<GeoLocation> cache_vCompanyLocation;

    public QueryLocationRsp() {
        iCode = 0;
        sErrMsg = "";
        // The lists start as null, not empty, so an object built with the no-arg constructor
        // writes neither tag 2 nor tag 3.
        vHomeLocation = null;
        vCompanyLocation = null;
    }

    public QueryLocationRsp(int iCode, String sErrMsg, ArrayList<GeoLocation> vHomeLocation, ArrayList<GeoLocation> vCompanyLocation) {
        this.iCode = 0;
        this.sErrMsg = "";
        this.vHomeLocation = null;
        this.vCompanyLocation = null;
        this.iCode = iCode;
        this.sErrMsg = sErrMsg;
        this.vHomeLocation = vHomeLocation;
        this.vCompanyLocation = vCompanyLocation;
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(iCode, 0);
        stream.write(sErrMsg, 1);
        if (vHomeLocation != null) {
            stream.write(vHomeLocation, 2);
        }
        if (vCompanyLocation != null) {
            stream.write(vCompanyLocation, 3);
        }
    }

    public void readFrom(JceInputStream stream) {
        iCode = stream.read(iCode, 0, true);
        sErrMsg = stream.readString(1, true);
        vHomeLocation = (ArrayList)stream.read(cache_vHomeLocation, 2, false);
        vCompanyLocation = (ArrayList)stream.read(cache_vCompanyLocation, 3, false);
    }

    public int iCode;
    public String sErrMsg;
    public ArrayList<GeoLocation> vHomeLocation;
    public ArrayList<GeoLocation> vCompanyLocation;
    static  {
        // This runs once at class load; one sample element per cache list is enough to convey the
        // element type.
        GeoLocation location = new GeoLocation();
        cache_vHomeLocation.add(location);
        cache_vCompanyLocation = new ArrayList<>();
        GeoLocation location1 = new GeoLocation();
        cache_vCompanyLocation.add(location1);
    }
}
