package org.lanvalia.mediaserver;

/**
 * Settings of the phone's embedded media server. Its URLs are "http://<phone address>:port/<id>";
 * the port is read from the system property "mediaserver.port".
 */
public class MediaServerConfig {

    /**
     * Read once, when the class loads; 8192 when the property is unset or not an integer.
     */
    public static int port = Integer.getInteger("mediaserver.port", 8192);
}
