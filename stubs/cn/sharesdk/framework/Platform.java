// Stand-in for ShareSDK (cn.sharesdk.framework.Platform): a sign-in service that can't be reached
// here. showUser signs in at once, on a worker thread, as a local user of the platform (identity()
// of the subclass) and answers onComplete with that user's fields.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {
    /** ShareSDK's action number for showUser. */
    private static final int ACTION_USER_INFOR = 8;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private volatile boolean authorized;

    public abstract String getName();

    /** The local user: nickname, icon ("" for none), userID, gender ("m"/"f") and the place fields. */
    protected abstract Map<String, String> identity();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return authorized;
    }

    public void removeAccount(boolean removeCookie) {
        authorized = false;
        db.clear();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Client or web sign-in: both are the same local sign-in here. */
    public void SSOSetting(boolean disable) {
    }

    public void showUser(String account) {
        final PlatformActionListener l = listener;
        new Thread(() -> {
            HashMap<String, Object> res = new HashMap<>();
            for (Map.Entry<String, String> e : identity().entrySet()) {
                db.put(e.getKey(), e.getValue());
                res.put(e.getKey(), e.getValue());
            }
            authorized = true;
            if (l != null) {
                l.onComplete(this, ACTION_USER_INFOR, res);
            }
        }, "ShareSDK-" + getName()).start();
    }
}
