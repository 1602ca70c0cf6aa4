package com.prineza.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsInflateTest {

    /**
     * Every layout under src/main/res/layout inflates under the app theme, in a FragmentActivity
     * (for the support fragment tag): class names of custom views, the RecyclerView layout
     * managers named in XML and the theme attributes the widgets need all resolve.
     */
    @Test
    public void everyLayoutInflatesUnderTheAppTheme() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();

        File[] files = new File("src/main/res/layout").listFiles();
        assertTrue("no layouts found", files != null && files.length >= 30);
        List<String> failures = new ArrayList<>();
        for (File file : files) {
            String name = file.getName().replace(".xml", "");
            // its ARCoreImageFragment reads its host's extras: ARCoreGraphicActivityTest inflates it there
            if (name.equals("activity_graphic_image")) continue;
            int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
            try {
                assertTrue(name + " has no id in R.layout", id != 0);
                inflater.inflate(id, new FrameLayout(activity), false);
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failures.add(name + ": " + e + "\n    caused by " + cause);
            }
        }
        assertEquals("layouts that failed to inflate:\n" + String.join("\n", failures), 0, failures.size());
    }
}
