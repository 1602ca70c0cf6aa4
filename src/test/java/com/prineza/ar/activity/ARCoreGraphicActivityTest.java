/*
 * Runs ARCoreGraphicActivity for an activity that has a package name and version. It checks that
 * recognising an image starts the Unity screen exactly once and reports a join to the server.
 * Frames are pumped one looper task at a time until the activity finishes. A further frame is then
 * called by reflection to check that no second start follows. The statistics call arrives
 * independently, so the last loop polls the server's list directly instead of idling the looper.
 */
package com.prineza.ar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.ar.sceneform.FrameTime;
import com.prineza.ar.OnServer;
import com.prineza.ar.bean.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ARCoreGraphicActivityTest extends OnServer {

    @Test
    public void aTrackedImageCountsTheScanAndOpensThePackageInUnity() throws Exception {
        // Id 104, package com.demo.museum and version 1 give the expected path
        // com.demo.museum104/1: package, then id, then a slash and the version.
        AppActivity act = new AppActivity("104");
        act.setPackageName("com.demo.museum");
        act.setaVersion("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ARCoreGraphicActivity.class)
                .putExtra(ARCoreGraphicActivity.RESOURCE_TYPE, "1")
                .putExtra(ARCoreGraphicActivity.RESOURCE_ACT, act)
                .putStringArrayListExtra(ARCoreGraphicActivity.RESOURCE_IMAGE, new ArrayList<>());
        ARCoreGraphicActivity activity = Robolectric.buildActivity(ARCoreGraphicActivity.class, intent).setup().get();

        // the image database comes from assets/images.imgdb; camera frames run on the main looper
        for (int i = 0; i < 5000 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(activity.isFinishing());
        // the next camera frame still tracks the image: Unity is not opened again
        Method frame = ARCoreGraphicActivity.class.getDeclaredMethod("onUpdateFrame", FrameTime.class);
        frame.setAccessible(true);
        // onUpdateFrame is private, hence reflection; it is called with a null FrameTime.
        frame.invoke(activity, (Object) null);
        Intent unity = shadowOf(activity).getNextStartedActivity();
        // A second read returns null: only one start was recorded, even after the extra frame.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(UnityArActivity.class.getName(), unity.getComponent().getClassName());
        assertEquals("2", unity.getStringExtra(UnityArActivity.SCENE_ID));
        assertEquals("com.demo.museum104/1", unity.getStringExtra(UnityArActivity.FILE_PATH));

        Map<String, String> join = null;
        // Up to 500 checks 20 ms apart, about 10 seconds, keeping the last matching entry; if none
        // appears, join stays null and the next line throws.
        for (int i = 0; i < 500 && join == null; i++) {
            for (Map<String, String> s : server.statistics()) {
                if (s.get("path").equals("activity/join")) join = s;
            }
            Thread.sleep(20);
        }
        assertEquals("104", join.get("activityId"));
        assertEquals("1", join.get("type"));
    }
}
