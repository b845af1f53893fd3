// Stand-in for the BroadLink device/cloud SDK (not served): SDK settings.
package cn.com.broadlink.base;

import java.util.HashMap;
import java.util.Map;

/** SDK settings by name. */
public class ConfigParam {
    protected final Map<String, String> values = new HashMap<String, String>();

    /** The setting, or null when it is not set. */
    public String get(String key) {
        return values.get(key);
    }
}
