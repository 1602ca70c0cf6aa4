// Stand-in for ARCore (com.google.ar.core): one camera frame from Session.update.
package com.google.ar.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Frame {
    private final Camera camera;
    private final List<Object> updated;

    Frame(Camera camera, List<Object> updated) {
        this.camera = camera;
        this.updated = updated;
    }

    public Camera getCamera() {
        return camera;
    }

    /** The trackables of this type that changed in this frame. */
    public <T> Collection<T> getUpdatedTrackables(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object o : updated) {
            if (type.isInstance(o)) {
                result.add(type.cast(o));
            }
        }
        return result;
    }
}
