/*
 * Tests ResourceActivity, whose models and activities tabs are fragments listing rows of
 * resource.db. stored writes a row plus a folder holding one file, and returns the parent folder
 * that deletion must remove. Deleting picked models or an activity removes their folders and
 * shrinks the list, and a reopened screen reads what is left from the database. The tab fragments
 * also survive recreation, and a delete still finishes and toasts after its screen is destroyed.
 */
package com.prineza.ar.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.prineza.ar.OnServer;
import com.prineza.ar.R;
import com.prineza.ar.activity.MainActivity;
import com.prineza.ar.db.DBUtils;
import com.prineza.ar.fragment.RActFragment;
import com.prineza.ar.fragment.RModelFragment;
import com.prineza.ar.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ResourceActivityTest extends OnServer {

    @Test
    public void chosenModelsAndActivitiesAreDeletedWithTheirFolders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Type "1" rows are models under the model path and type "2" the activity under the root
        // path; the "3" stored writes for each row shows as "3M" in the activities list.
        File cat = stored("501", "Cat", FileUtils.getModelPath(app) + "cat/1", "1");
        File dog = stored("502", "Dog", FileUtils.getModelPath(app) + "dog/2", "1");
        File solar = stored("101", "Solar system", FileUtils.getRootPath(app) + "com.demo.solar101/1", "2");

        MainActivity main = meTab();
        main.findViewById(R.id.pc_ar).performClick();
        ResourceActivity res = Robolectric.buildActivity(ResourceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView models = list(res, RModelFragment.class);
        await(() -> models.getChildCount() == 2);
        Button delete = res.findViewById(R.id.user_res_delete_btn);
        // Delete stays disabled until a row is picked, and its label then counts the picks, "(1)"
        // after one click.
        assertFalse(delete.isEnabled());
        models.getChildAt(0).performClick();
        assertEquals(res.getString(R.string.delete) + "(1)", delete.getText().toString());
        delete.performClick();
        await(() -> models.getChildCount() == 1);
        assertEquals(res.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertFalse(cat.exists());
        // Only the picked first row, the cat, loses its folder.
        assertTrue(dog.exists());

        res.findViewById(R.id.user_res_act).performClick();
        RecyclerView acts = list(res, RActFragment.class);
        await(() -> shows(acts, "Solar system") && shows(acts, "3M"));
        // Activities are deleted from a button on their own row, not through the shared delete
        // button.
        acts.getChildAt(0).findViewById(R.id.user_res_act_delete).performClick();
        await(() -> shows(acts, res.getString(R.string.no_act_res_data)));
        assertFalse(solar.exists());

        // A fresh screen lists only the dog, which proves the cat's row left the database and not
        // just the list.
        ResourceActivity reopened = Robolectric.setupActivity(ResourceActivity.class); // reads resource.db
        RecyclerView again = list(reopened, RModelFragment.class);
        await(() -> again.getChildCount() == 1);
    }

    @Test
    public void recreatedScreenTakesBackItsTabs() {
        ActivityController<ResourceActivity> tabs = Robolectric.buildActivity(ResourceActivity.class).setup();
        tabs.get().findViewById(R.id.user_res_act).performClick();
        // After recreate, exactly two fragments exist, so the saved tabs are restored rather than
        // added again, and only the activities tab is hidden.
        ResourceActivity res = tabs.recreate().get();
        res.findViewById(R.id.user_res_model).performClick();
        list(res, RModelFragment.class);
        assertEquals(2, res.getSupportFragmentManager().getFragments().size());
        for (Fragment f : res.getSupportFragmentManager().getFragments()) {
            assertEquals(f instanceof RActFragment, f.isHidden());
        }
    }

    @Test
    public void deleteEndingAfterTheScreenClosedIsStillReported() throws Exception {
        File owl = stored("503", "Owl", FileUtils.getModelPath(RuntimeEnvironment.getApplication()) + "owl/1", "1");
        ActivityController<ResourceActivity> screen = Robolectric.buildActivity(ResourceActivity.class).setup();
        RecyclerView models = list(screen.get(), RModelFragment.class);
        await(() -> models.getChildCount() == 1);
        models.getChildAt(0).performClick();
        screen.get().findViewById(R.id.user_res_delete_btn).performClick();
        String done = screen.get().getString(R.string.delete_success);
        // The screen is destroyed while the delete may still be running; the toast must still
        // appear and the folder be gone.
        screen.pause().stop().destroy();
        await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(owl.exists());
    }

    /** A row of resource.db with its unpacked folder, as a download leaves them. */
    private static File stored(String id, String name, String path, String type) throws Exception {
        File folder = new File(path);
        // mkdirs fails if the folder exists, so each call needs its own path.
        assertTrue(folder.mkdirs() && new File(folder, "content.bin").createNewFile());
        DBUtils.insertDB(RuntimeEnvironment.getApplication(), id, name, "", path, type, "3");
        // The parent is the package folder such as cat or dog, which deletion is expected to
        // remove along with the version folder.
        return folder.getParentFile();
    }

    private static RecyclerView list(ResourceActivity res, Class<? extends Fragment> type) {
        // Idling the main looper finishes pending fragment transactions before the fragments are
        // searched.
        shadowOf(res.getMainLooper()).idle();
        for (Fragment f : res.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(R.id.user_res_recycle);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
