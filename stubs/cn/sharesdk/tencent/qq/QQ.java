// Stand-in for ShareSDK's QQ platform: signs in a local QQ user (see Platform).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;
import java.util.Map;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Map<String, String> identity() {
        Map<String, String> m = new HashMap<>();
        m.put("nickname", "QQ local user");
        m.put("icon", ""); // no picture
        m.put("userID", "qq-local-user");
        m.put("gender", "m");
        m.put("province", "Local province");
        m.put("city", "Local city");
        return m;
    }
}
