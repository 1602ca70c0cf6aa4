// Stand-in for Sceneform (com.google.ar.sceneform.rendering): the stand-in device finds no planes,
// so there is nothing to draw; it only keeps whether drawing is on.
package com.google.ar.sceneform.rendering;

public class PlaneRenderer {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
