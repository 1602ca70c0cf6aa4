/*
 * Drives ChooseDescribeActivity under Robolectric against the server that OnServer provides,
 * opening it by activity id and id type through the open helper. Each test acts on the screen,
 * then waits for what the screen, the files under FileUtils' root and AR paths, the resource
 * database, the server's statistics or the started intent show afterwards. Downloads, unpacking
 * and database reads finish off the test's own flow, so every check after an action goes through
 * await instead of asserting at once. resources reads back the recorded rows, which lets tests
 * tell whether a finished download was recorded.
 */
package com.prineza.ar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prineza.ar.OnServer;
import com.prineza.ar.R;
import com.prineza.ar.bean.AppActivity;
import com.prineza.ar.bean.UserRes;
import com.prineza.ar.db.DBReadTask;
import com.prineza.ar.listener.OnReadListener;
import com.prineza.ar.network.download.DownListener;
import com.prineza.ar.network.loader.FileLoader;
import com.prineza.ar.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChooseDescribeActivityTest extends OnServer {

    @Before
    public void connect() throws Exception {
        // Runs before every test so each screen starts from the same wifiAndCamera setup.
        wifiAndCamera();
    }

    @Test
    public void aPackageIsDownloadedUnpackedRecordedAndOpensTheImageScreen() throws Exception {
        // Opened with TYPE_ID_NOR, activity 104 shows a down button first and can only be opened
        // after its package is fetched, as the checks below show.
        ChooseDescribeActivity page = open("104", ChooseDescribeActivity.TYPE_ID_NOR);
        TextView describe = page.findViewById(R.id.cd_act_description);
        // The description comes from the server after the screen is up, so its text is polled
        // rather than read once.
        await(() -> describe.getText().toString().equals("Find the green triangle in the hall."));
        Button down = page.findViewById(R.id.cd_down_layout);
        assertEquals(page.getString(R.string.down_res), down.getText().toString());
        // Activity 104 lists exactly one scan image, and the intent checked at the end carries
        // that same image.
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.dc_imap_recycle)).getAdapter().getItemCount());
        // The scan image is saved under the AR path by its file name; the started intent must
        // point at this local path.
        File scanImage = new File(FileUtils.getArPath(page) + "scan-green.png");
        await(scanImage::isFile);

        // The click starts the download; the open button showing marks that download, unpack and
        // record have all run.
        down.performClick();
        View open = page.findViewById(R.id.btn_act_open);
        await(() -> open.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, down.getVisibility());
        // The package unpacks under the root path into a folder named after the package, with a
        // subfolder 1.
        String dir = FileUtils.getRootPath(page) + "com.demo.museum104/1";
        // A non-empty folder shows the unpack wrote files, and the downloaded zip must be gone
        // once it has been unpacked.
        assertTrue(new File(dir).list().length > 0);
        assertFalse(new File(FileUtils.getRootPath(page) + "act-104.zip").exists());
        // The row is written after the unpack, so the supplier yields null until a row exists and
        // await hands back the first one.
        UserRes res = await(() -> resources(page).isEmpty() ? null : resources(page).get(0));
        assertEquals("104", res.getUrId());
        // The recorded path must equal the unpacked folder, since opening the activity later finds
        // its files through it.
        assertEquals(dir, res.getUrPath());
        // The server must have received a downfinish statistic carrying this activity id.
        awaitStat("activity/downfinish", "104");

        open.performClick();
        // getNextStartedActivity takes the intent the open click fired.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ARCoreGraphicActivity.class.getName(), next.getComponent().getClassName());
        // TYPE_ID_NOR leads to resource type "1"; the TYPE_ID_GQ activity in the next test leads
        // to "2".
        assertEquals("1", next.getStringExtra(ARCoreGraphicActivity.RESOURCE_TYPE));
        assertEquals("104", ((AppActivity) next.getSerializableExtra(ARCoreGraphicActivity.RESOURCE_ACT)).getaId());
        // The image handed on is the file saved locally, not a server URL.
        assertEquals(scanImage.getPath(), next.getStringArrayListExtra(ARCoreGraphicActivity.RESOURCE_IMAGE).get(0));
    }

    @Test
    public void aScanBookComesFromQrDescribeAndOpensAtOnce() throws Exception {
        // With TYPE_ID_GQ, activity 103 needs no package, so the open button appears while the
        // down button stays hidden.
        ChooseDescribeActivity page = open("103", ChooseDescribeActivity.TYPE_ID_GQ);
        View open = page.findViewById(R.id.btn_act_open);
        await(() -> open.getVisibility() == View.VISIBLE);
        assertEquals("Scan the green triangle page to play its clip.",
                ((TextView) page.findViewById(R.id.cd_act_description)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.cd_down_layout).getVisibility());
        await(() -> new File(FileUtils.getArPath(page) + "scan-green.png").isFile());

        open.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ARCoreGraphicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra(ARCoreGraphicActivity.RESOURCE_TYPE));
    }

    /**
     * FileLoader is called directly, outside any screen, to see on which thread onFinish runs; the
     * screen updates its views from that callback, which must happen on the main thread.
     */
    @Test
    public void aDownloadFinishesOnTheMainThreadAsItsScreenIsUpdatedThere() throws Exception {
        // A one-element array lets the anonymous listener hand a result back to the test; null
        // means onFinish has not run yet.
        Boolean[] finishedOnMain = {null};
        String zip = FileUtils.getRootPath(RuntimeEnvironment.getApplication()) + "act-104.zip";
        new FileLoader().downloadFile(server.baseUrl() + "files/act-104.zip", zip, new DownListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFinish() {
                // Compares the looper of the calling thread with the main looper at callback time;
                // on a worker thread this is false.
                finishedOnMain[0] = Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onFailed(Exception e) {
                // A failed download is raised as an assertion error instead of passing unnoticed.
                throw new AssertionError(e);
            }
        });
        // The flag stays null until onFinish runs, so this wait ends right after the callback.
        await(() -> finishedOnMain[0] != null);
        assertTrue(finishedOnMain[0]);
        assertTrue(new File(zip).isFile());
    }

    @Test
    public void aFailedDownloadOrUnpackSaysSoAndRecordsNothing() throws Exception {
        // 106's package is gone from the server; 108's is a web page, not a zip archive
        for (String[] act : new String[][] {{"106", "com.demo.gone106"}, {"108", "com.demo.broken108"}}) {
            // Reset so the toast awaited below belongs to this activity and not to the one before
            // it in the loop.
            ShadowToast.reset();
            ChooseDescribeActivity page = open(act[0], ChooseDescribeActivity.TYPE_ID_NOR);
            Button down = page.findViewById(R.id.cd_down_layout);
            // Waits for the details to load and the down button to show before clicking it.
            await(() -> down.getVisibility() == View.VISIBLE);
            down.performClick();
            // The failure toast is the sign that the download or the unpack has ended.
            await(() -> page.getString(R.string.util_down_failed).equals(ShadowToast.getTextOfLatestToast()));
            // The down button is left in place for another try, and the open button never shows.
            assertEquals(View.VISIBLE, down.getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.btn_act_open).getVisibility());
            // No unpacked folder may remain for the package name, whether the archive was missing
            // or not a zip at all.
            assertFalse(new File(FileUtils.getRootPath(page) + act[1] + "/1").exists());
            assertTrue(resources(page).isEmpty());
            // Every statistic the server has received is scanned; none may be a downfinish for
            // this activity id.
            for (Map<String, String> s : server.statistics()) {
                assertFalse(s.get("path").equals("activity/downfinish") && act[0].equals(s.get("activityId")));
            }
        }
    }

    @Test
    public void aFailedImageIsFetchedAgainAndListedOnce() throws Exception {
        // storage refuses the scan image at first: a folder stands where it is written
        File scanImage = new File(FileUtils.getArPath(RuntimeEnvironment.getApplication()) + "scan-green.png");
        // mkdirs puts a directory where the image file is written, so saving it fails; the assert
        // makes sure the directory was newly made.
        assertTrue(scanImage.mkdirs());
        ChooseDescribeActivity page = open("104", ChooseDescribeActivity.TYPE_ID_NOR);
        Button down = page.findViewById(R.id.cd_down_layout);
        await(() -> down.getVisibility() == View.VISIBLE);
        down.performClick();
        View open = page.findViewById(R.id.btn_act_open);
        await(() -> open.getVisibility() == View.VISIBLE);
        // Deleting the directory lets the next fetch write the image file.
        assertTrue(scanImage.delete());

        open.performClick();
        // The started intent's image list is watched as it stands; the retried fetch adds the
        // image to it afterwards, which the await below sees.
        List<String> images = shadowOf(page).getNextStartedActivity().getStringArrayListExtra(ARCoreGraphicActivity.RESOURCE_IMAGE);
        await(() -> images.size() == 1);
        open.performClick(); // fetches nothing again
        // Two seconds of wall time give any second fetch the chance to run before the count is
        // checked.
        long until = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > until);
        // Still one entry: the second open did not add the image again.
        assertEquals(1, images.size());
    }

    @Test
    public void aFailingPreloadStartsAgainOnceAndThenSaysSoAlsoAfterTheScreenIsLeft() throws Exception {
        // storage refuses Poster hunt's preload package: a folder stands where it is written
        assertTrue(new File(FileUtils.getRootPath(RuntimeEnvironment.getApplication()) + "act-102.zip").mkdirs());
        // Opening activity 102 starts its preload by itself, so no click comes before the failure
        // toast.
        ChooseDescribeActivity page = open("102", ChooseDescribeActivity.TYPE_ID_NOR);
        await(() -> page.getString(R.string.util_down_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the down button is offered.
        assertEquals(View.VISIBLE, page.findViewById(R.id.cd_down_layout).getVisibility());

        // left while its download runs: the failure comes after the screen is gone
        ShadowToast.reset();
        // A second screen built from the same intent starts the preload again.
        ActivityController<ChooseDescribeActivity> left = Robolectric.buildActivity(ChooseDescribeActivity.class, page.getIntent()).setup();
        View progress = left.get().findViewById(R.id.cd_progress_layout);
        // The progress layout showing means the download is running when the screen is torn down.
        await(() -> progress.getVisibility() == View.VISIBLE);
        // pause, stop and destroy run in lifecycle order, as leaving the screen does.
        left.pause().stop().destroy();
        // The failure toast must still appear although the screen that started the download is
        // destroyed.
        await(() -> page.getString(R.string.util_down_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Started as the home tab and the group list start it. */
    private static ChooseDescribeActivity open(String id, String idType) {
        // ID_TYPE, ACTIVITY_ID and IS_LOADING are the extras the screen is opened with; setup runs
        // create, start and resume before the screen is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseDescribeActivity.class)
                .putExtra("ID_TYPE", idType).putExtra("IS_LOADING", false).putExtra("ACTIVITY_ID", id);
        return Robolectric.buildActivity(ChooseDescribeActivity.class, intent).setup().get();
    }

    /** The downloaded activities in resource.db, as the resource list reads them. */
    private static List<UserRes> resources(Context context) throws Exception {
        // Rows are collected from the listener callback into this list, which is returned once the
        // read is done.
        List<UserRes> read = new ArrayList<>();
        new DBReadTask(context, "2", new OnReadListener() {
            @Override
            public void onFinish(List<UserRes> list) {
                read.addAll(list);
            }

            @Override
            public void onFailed(String message) {
                // A failed read fails the test instead of returning an empty list that would pass
                // the emptiness checks.
                throw new AssertionError(message);
            }
        }).execute().get();
        // A condition that is true at once still goes through await, which is relied on to let
        // callbacks posted to the main looper, such as onFinish, run before the list is returned.
        await(() -> true);
        return read;
    }
}
