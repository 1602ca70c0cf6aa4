// Stand-in for Unity's player (com.unity3d.player.UnityPlayer): no Unity engine runs here. It is
// an empty FrameLayout; messages sent to Unity are logged and recorded; calls that Unity's scripts
// make into the activity run through callActivity on a "UnityMain" thread, as Unity's own do.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    /** The activity that made the newest player; Unity's scripts call into it. */
    public static Activity currentActivity;

    /** Every message sent to Unity, oldest first. */
    public static final List<Message> MESSAGES = Collections.synchronizedList(new ArrayList<>());

    /** The thread Unity's scripts run on; it waits while the player is paused. */
    private static final ExecutorService UNITY_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "UnityMain");
        t.setDaemon(true);
        return t;
    });
    private static final Object LOCK = new Object();
    private static boolean paused = true;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i(TAG, "UnitySendMessage " + obj + "." + method + "(" + msg + ")");
        MESSAGES.add(new Message(obj, method, msg));
        // The scene is loaded once it knows its id; it then drops the loading overlay.
        if ("sendSceneId".equals(method)) {
            callActivity("hideLoading");
        }
    }

    /**
     * Calls the public method of currentActivity with this name and argument count on the Unity
     * thread, as a Unity script does; the future holds what it returns.
     */
    public static Future<Object> callActivity(String method, Object... args) {
        return UNITY_THREAD.submit(() -> {
            synchronized (LOCK) {
                while (paused) {
                    LOCK.wait();
                }
            }
            Activity target = currentActivity;
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    return m.invoke(target, args);
                }
            }
            throw new NoSuchMethodException(target.getClass().getName() + "." + method);
        });
    }

    public void resume() {
        synchronized (LOCK) {
            paused = false;
            LOCK.notifyAll();
        }
    }

    public void pause() {
        synchronized (LOCK) {
            paused = true;
        }
    }

    public void quit() {
        pause();
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
    }

    /** One message sent to a Unity object. */
    public static final class Message {
        public final String obj;
        public final String method;
        public final String msg;

        Message(String obj, String method, String msg) {
            this.obj = obj;
            this.method = method;
            this.msg = msg;
        }

        @Override
        public String toString() {
            return obj + "." + method + "(" + msg + ")";
        }
    }
}
