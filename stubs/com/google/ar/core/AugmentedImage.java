// Stand-in for ARCore (com.google.ar.core): an image of the database that the stand-in device
// has found; see Session.
package com.google.ar.core;

public class AugmentedImage {
    private final TrackingState trackingState;

    AugmentedImage(TrackingState trackingState) {
        this.trackingState = trackingState;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }
}
