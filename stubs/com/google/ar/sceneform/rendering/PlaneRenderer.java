// Stand-in for Sceneform (com.google.ar.sceneform.rendering): the stand-in device finds no planes,
// so there is nothing to draw, on or off.
package com.google.ar.sceneform.rendering;

public class PlaneRenderer {

    public void setEnabled(boolean enabled) {
    }
}
