// Stand-in for the BroadLink device/cloud SDK (not served): settable SDK settings.
package cn.com.broadlink.base;

/** SDK settings that can be set. */
public class ConfigParams extends ConfigParam {

    public void put(String key, String value) {
        values.put(key, value);
    }
}
