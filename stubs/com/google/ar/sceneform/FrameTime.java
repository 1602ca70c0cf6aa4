// Stand-in for Sceneform (com.google.ar.sceneform): the time of one scene update; the app reads
// nothing from it.
package com.google.ar.sceneform;

public class FrameTime {
    FrameTime() {
    }
}
