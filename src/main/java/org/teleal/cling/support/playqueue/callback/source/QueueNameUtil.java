package org.teleal.cling.support.playqueue.callback.source;

/**
 * Queue names made from station titles.
 */
public class QueueNameUtil {

    /** The title, trimmed, with the characters that XML markup uses replaced by '_'. */
    public static String fromTitle(String title) {
        if (title == null) {
            return "";
        }
        // Example: " Rock & Roll " becomes "Rock _ Roll".
        return title.trim().replaceAll("[<>&\"']", "_");
    }
}
