// Stand-in for ARCore (com.google.ar.core): the device camera, which always tracks here.
package com.google.ar.core;

public class Camera {
    Camera() {
    }

    public TrackingState getTrackingState() {
        return TrackingState.TRACKING;
    }
}
