// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): hands out one Platform per name.
package cn.sharesdk.framework;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform p = PLATFORMS.get(name);
        if (p == null) {
            if (QQ.NAME.equals(name)) {
                p = new QQ();
            } else if (Wechat.NAME.equals(name)) {
                p = new Wechat();
            } else {
                // Only QQ and Wechat exist here; ShareSDK knows many more platforms.
                return null;
            }
            PLATFORMS.put(name, p);
        }
        return p;
    }
}
