// Stand-in for ShareSDK (cn.sharesdk.framework): what a platform knows of the signed-in user.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    /**
     * Memory only here; ShareSDK keeps these values on the device.
     */
    private final Map<String, String> values = new HashMap<>();

    PlatformDb() {
    }

    public String get(String key) {
        return values.get(key);
    }

    void put(String key, String value) {
        values.put(key, value);
    }

    void clear() {
        values.clear();
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserGender() {
        return get("gender");
    }
}
