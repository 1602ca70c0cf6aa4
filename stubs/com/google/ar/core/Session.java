// Stand-in for ARCore (com.google.ar.core): an AR session on a pretend device. Its camera always
// tracks; after FRAMES_TO_FIND frames it finds the first image of the configured database and
// reports it once as an updated, tracked AugmentedImage.
package com.google.ar.core;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final String TAG = "Session";
    private static final int FRAMES_TO_FIND = 30;
    private final Camera camera = new Camera();
    private Config config;
    private int frames;

    public Session(Context context) {
    }

    public void configure(Config config) {
        this.config = config;
    }

    /** The next camera frame. */
    public Frame update() {
        frames++;
        List<Object> updated = new ArrayList<>();
        AugmentedImageDatabase db = config == null ? null : config.getAugmentedImageDatabase();
        if (frames == FRAMES_TO_FIND && db != null && !db.getNames().isEmpty()) {
            Log.i(TAG, "image found: " + db.getNames().get(0));
            updated.add(new AugmentedImage(TrackingState.TRACKING));
        }
        return new Frame(camera, updated);
    }
}
