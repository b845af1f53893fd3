// Stand-in for the Tencent TVS login SDK (not served): one saved location and its nearby taxi point.
package com.tencent.ai.tvs.info;

public class LocationInfo {
    public String addr = "";
    public String latitube = "";
    public String longitube = "";
    public String name = "";
    public String cabAddr = "";
    public String cabLatitube = "";
    public String cabLongitube = "";
    public String cabName = "";
}
