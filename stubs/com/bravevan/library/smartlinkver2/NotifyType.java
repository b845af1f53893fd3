// Part of the replacement of the EasyLink (smartlink v2) Wi-Fi setup library (not served): the
// kinds of event EasyLinkNotifier reports.
package com.bravevan.library.smartlinkver2;

public enum NotifyType {
    /** A speaker answered on port 18983; the data is its map (IP, UUID, SECURITY_MODE, ...). */
    DEVICE_ON_LINE,
    /** A speaker confirmed on port 5789 that it got the credentials; sending has stopped. */
    STOP_EASY_LINK
}
