// Stand-in for ShareSDK's WeChat platform: signs in a local WeChat user (see Platform).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;
import java.util.Map;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Map<String, String> identity() {
        Map<String, String> m = new HashMap<>();
        m.put("nickname", "WeChat local user");
        m.put("icon", ""); // no picture
        m.put("userID", "wechat-local-user");
        m.put("gender", "f");
        m.put("province", "Local province");
        m.put("city", "Local city");
        m.put("country", "Local country");
        return m;
    }
}
