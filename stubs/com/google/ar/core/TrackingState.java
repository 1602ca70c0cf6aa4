// Stand-in for ARCore (com.google.ar.core): no AR device runs here; see Session for what it reports.
package com.google.ar.core;

public enum TrackingState {
    TRACKING, PAUSED, STOPPED
}
