// Stand-in for Sceneform (com.google.ar.sceneform): the scene of an ArSceneView; it tells its
// update listeners of every frame.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.List;

public class Scene {
    private final List<OnUpdateListener> listeners = new ArrayList<>();

    Scene() {
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        listeners.add(listener);
    }

    void update(FrameTime frameTime) {
        for (OnUpdateListener listener : new ArrayList<>(listeners)) {
            listener.onUpdate(frameTime);
        }
    }

    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }
}
