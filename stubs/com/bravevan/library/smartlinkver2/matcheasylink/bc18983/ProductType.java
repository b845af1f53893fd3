// Part of the replacement of the EasyLink (smartlink v2) Wi-Fi setup library (not served): which
// kind of speaker answers are accepted (EasyLinkParser: ALIBABA answers must carry MES).
package com.bravevan.library.smartlinkver2.matcheasylink.bc18983;

public enum ProductType {
    MAINMUZO,
    ALIBABA,
    LOCAL_TESTER
}
