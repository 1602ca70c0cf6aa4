// Stand-in for Sceneform (com.google.ar.sceneform): a black view in place of the camera image.
// While resumed it takes a frame from its Session about 30 times a second, with a Handler on the
// main looper, and updates the scene with it.
package com.google.ar.sceneform;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.sceneform.rendering.PlaneRenderer;

public class ArSceneView extends View {
    private static final long FRAME_MS = 33;
    private final Scene scene = new Scene();
    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::nextFrame;
    private Session session;
    private Frame arFrame;

    public ArSceneView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setupSession(Session session) {
        this.session = session;
    }

    public void resume() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, FRAME_MS);
    }

    public void pause() {
        handler.removeCallbacks(tick);
    }

    private void nextFrame() {
        arFrame = session.update();
        scene.update(new FrameTime());
        handler.postDelayed(tick, FRAME_MS);
    }

    public Scene getScene() {
        return scene;
    }

    public PlaneRenderer getPlaneRenderer() {
        return planeRenderer;
    }

    /** The latest frame, or null before the first. */
    public Frame getArFrame() {
        return arFrame;
    }
}
