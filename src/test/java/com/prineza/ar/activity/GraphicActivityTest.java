/*
 * Checks that the camera GraphicActivity opens while it is set up starts its preview when the
 * surface is created and is released when the surface is destroyed. A camera info is registered
 * with ShadowCamera first so that a camera exists to open. The private mCamera field is read by
 * reflection to reach the camera's shadow.
 */
package com.prineza.ar.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prineza.ar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GraphicActivityTest {

    @Test
    public void theCameraOpenedAtStartShowsThePreviewAndIsReleased() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        GraphicActivity activity = Robolectric.buildActivity(GraphicActivity.class).setup().get();
        Field field = GraphicActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity);
        SurfaceHolder holder = ((SurfaceView) activity.findViewById(R.id.graphic_view)).getHolder();
        // Robolectric creates no real surface, so the surface callbacks are called directly with
        // the view's holder.
        activity.surfaceCreated(holder);
        assertTrue(shadowOf(camera).isPreviewing());
        activity.surfaceDestroyed(holder);
        assertTrue(shadowOf(camera).isReleased());
    }
}
