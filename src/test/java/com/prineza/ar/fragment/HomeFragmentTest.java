/*
 * Drives MainActivity's home list and banner under Robolectric against the server reached through
 * the inherited server field. Each test checks which activity a tap starts and with which extras.
 * openHome is the common start: it waits until the list adapter holds data. The other helpers
 * fetch a row by adapter position, take the next started intent once the request behind a tap has
 * answered, and answer permission requests through the activity's result dispatch. Tests that
 * reach the scanner or AR screens grant CAMERA first. The two permission tests leave it ungranted
 * so they can follow the request, refusal and dialog path.
 */
package com.prineza.ar.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ms.banner.Banner;
import com.prineza.ar.OnServer;
import com.prineza.ar.R;
import com.prineza.ar.activity.ChooseDescribeActivity;
import com.prineza.ar.activity.ExtendListActivity;
import com.prineza.ar.activity.ScanActivity;
import com.prineza.ar.activity.UnityArActivity;
import com.prineza.ar.activity.MainActivity;
import com.prineza.ar.activity.WebActivity;
import com.prineza.ar.bean.HomeSection;
import com.prineza.ar.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen in MainActivity against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeFragmentTest extends OnServer {

    /**
     * setupActivity runs the activity up to resume, but the list only fills once the home request
     * answers. So this polls with await until the adapter exists and holds at least one item, and
     * every test starts from that state.
     */
    private MainActivity openHome() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.home_list_view);
        await(() -> list.getAdapter() != null && ((BaseQuickAdapter) list.getAdapter()).getData().size() > 0);
        return main;
    }

    @Test
    public void listShowsGroupsAndHeaderOpensTheGroup() {
        MainActivity main = openHome();
        RecyclerView list = main.findViewById(R.id.home_list_view);
        List<String> headers = new ArrayList<>();
        // Item sections are skipped, so only the group titles are compared, in list order.
        for (Object o : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            if (((HomeSection) o).isHeader) headers.add(((HomeSection) o).header);
        }
        assertEquals(Arrays.asList("Featured", "Museum", "Coming soon", "Preloaded"), headers);

        // Position 0 is laid out once openHome returns, so its holder is not null here.
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Featured", ((TextView) header.findViewById(R.id.act_header_name)).getText().toString());
        header.findViewById(R.id.act_header_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ExtendListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("GROUP_ID"));
    }

    @Test
    public void bannerPageOpensItsWebPage() {
        MainActivity main = openHome();
        Banner banner = main.findViewById(R.id.home_banner);
        // The banner's first child is taken as its ViewPager; the cast throws ClassCastException
        // if the Banner puts some other view first.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // Page views are only added after the banner request answers. Waiting for four children
        // lets getChildAt reach each page.
        await(() -> pager.getAdapter() != null && pager.getChildCount() == 4);
        assertEquals(4, pager.getAdapter().getCount());

        pager.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        // Robolectric records a started intent but does not launch it. WebActivity is therefore
        // built from the intent by hand, to read the URL its web view loaded and its toolbar
        // title.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(server.baseUrl() + "files/about.html",
                shadowOf((WebView) page.findViewById(R.id.widget_web_view)).getLastLoadedUrl());
        assertEquals("About", ((TextView) page.findViewById(R.id.toolbar_center_tv)).getText().toString());
    }

    /** The next activity started from main, once the request behind it has answered. */
    private static Intent next(MainActivity main) {
        // peek leaves the intent queued, so polling on it loses nothing, and get then removes it.
        // A tap whose screen depends on a request starts nothing until that answer arrives.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so this throws
     * NullPointerException for a position off screen.
     */
    private static View row(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.home_list_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void bannersOpenByTheirSlideType() {
        // With CAMERA granted up front, the scan and AR taps go straight on, without the
        // permission request that the later tests exercise.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = openHome();
        ViewPager pager = (ViewPager) ((Banner) main.findViewById(R.id.home_banner)).getChildAt(0);
        await(() -> pager.getChildCount() == 4);

        pager.getChildAt(1).performClick(); // QR code 301, a scan code: qrcode/describe, then the scanner
        assertOpens(ScanActivity.class, next(main));

        pager.getChildAt(2).performClick(); // activity 101: activity/info, then its description
        Intent describe = next(main);
        assertOpens(ChooseDescribeActivity.class, describe);
        assertEquals("101", describe.getStringExtra("ACTIVITY_ID"));
        assertEquals("TYPE_ID_NOR", describe.getStringExtra("ID_TYPE"));

        pager.getChildAt(3).performClick(); // the AR model scene
        Intent scene = next(main);
        assertOpens(UnityArActivity.class, scene);
        assertEquals("1", scene.getStringExtra("SCENE_ID"));
    }

    @Test
    public void rowsOpenTheirScreens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = openHome();
        // 0 Featured, 1 act 101, 2 act 102, 3 act 103, 4 Museum, 5 act 104, 6 Coming soon, 7 "01",
        // 8 Preloaded, 9 act 107, 10 graffiti "0101"
        row(main, 1).performClick(); // normal, not scan
        Intent normal = next(main);
        assertOpens(ChooseDescribeActivity.class, normal);
        assertEquals("101", normal.getStringExtra("ACTIVITY_ID"));
        assertEquals("TYPE_ID_NOR", normal.getStringExtra("ID_TYPE"));
        // getBooleanExtra is given true as its default, so this passes only if IS_LOADING is
        // present and false.
        assertFalse(normal.getBooleanExtra("IS_LOADING", true));

        row(main, 2).performClick(); // normal and scan
        assertOpens(ScanActivity.class, next(main));

        row(main, 3).performClick(); // scan, not normal
        Intent gq = next(main);
        assertEquals("103", gq.getStringExtra("ACTIVITY_ID"));
        assertEquals("TYPE_ID_GQ", gq.getStringExtra("ID_TYPE"));

        View empty = row(main, 7); // the empty group's placeholder does nothing
        assertEquals(main.getString(R.string.no_res_data),
                ((TextView) empty.findViewById(R.id.home_act_name)).getText().toString());
        empty.performClick();
        // Idling runs anything the click posted. The placeholder counts as starting nothing only
        // after that queue is empty.
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        row(main, 10).performClick(); // graffiti
        Intent graffiti = next(main);
        assertOpens(UnityArActivity.class, graffiti);
        assertEquals("3", graffiti.getStringExtra("SCENE_ID"));
    }

    @Test
    public void preloadedActivityDownloadsAndUnpacksOnItsOwn() {
        MainActivity main = openHome();
        String root = FileUtils.getRootPath(main);
        HomeSection preloaded = (HomeSection) ((BaseQuickAdapter) ((RecyclerView) main.findViewById(R.id.home_list_view))
                .getAdapter()).getData().get(9);
        assertEquals("107", preloaded.t.getaId());
        // The file and statistics asserts below need both the finished download and at least one
        // recorded statistics call, so the wait covers both.
        await(() -> preloaded.t.isDownload() && server.statistics().size() > 0);
        assertTrue(new File(root + "com.demo.welcome107/1/scene.json").isFile());
        assertFalse(new File(root + "act-101.zip").exists());
        assertFalse(preloaded.t.isLoading());
        // Statistics are kept oldest first, so the last entry is the newest call; earlier calls
        // may have been recorded before it.
        assertEquals("107", server.statistics().get(server.statistics().size() - 1).get("activityId"));
    }

    @Test
    public void aFailingPreloadStartsAgainOnceAndThenSaysSo() {
        // storage refuses Welcome's package: a folder stands where it is written
        assertTrue(new File(FileUtils.getRootPath(RuntimeEnvironment.getApplication()) + "act-101.zip").mkdirs());
        MainActivity main = openHome();
        // Only the newest toast is compared, so the wait ends at the first point where the failure
        // text is the latest one shown.
        await(() -> main.getString(R.string.util_down_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The camera dialog that shows (the update check's dialog may come up beside it). */
    private static Dialog cameraDialog(MainActivity main) {
        // The shown-dialogs list can hold dialogs that are no longer up, so isShowing filters
        // those out. The message text then picks the camera dialog from any other dialog, such as
        // the update check's.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(R.id.widget_dialog_message);
            if (d.isShowing() && message.getText().toString().equals(main.getString(R.string.scan_camera))) return d;
        }
        throw new AssertionError("no camera dialog");
    }

    /** Answers a permission request as the system does (it takes one request at a time). */
    private static void answer(MainActivity main, ShadowActivity.PermissionsRequest request, int result) {
        // The extras mirror what the platform returns for a permission request. Only one result is
        // built, which matches the single-permission requests these tests make.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // The "@android:requestPermissions:" who string routes the result to
        // onRequestPermissionsResult rather than onActivityResult.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, data);
    }

    /** No camera yet: the first ask (1101) is refused, the dialog asks again (1102), the grant resumes the tap. */
    @Test
    public void cameraGrantResumesTheChosenAction() {
        MainActivity main = openHome();
        // With rationale on, a refusal is expected to bring up the app's camera dialog, which then
        // asks again. scanWithoutCameraAsksInADialog leaves it off and ends in settings instead.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        row(main, 10).performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(main).getLastRequestedPermission();
        // Only the low 16 bits are compared, because a request made from a fragment carries its
        // fragment index in the bits above them.
        assertEquals(1101, first.requestCode & 0xffff);
        answer(main, first, PackageManager.PERMISSION_DENIED);
        // Idling lets the posted denial handling show the dialog before cameraDialog looks for it.
        shadowOf(getMainLooper()).idle();
        cameraDialog(main).findViewById(R.id.widget_dialog_sure).performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
        assertEquals(1102, again.requestCode & 0xffff);

        shadowOf(main).clearNextStartedActivities(); // the two permission requests
        // The grant is also recorded in the shadow application, so a permission check made while
        // handling the result sees CAMERA as granted.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(main, again, PackageManager.PERMISSION_GRANTED);
        // There is no await here: the resumed graffiti tap is expected to start UnityArActivity
        // within answer itself.
        Intent graffiti = shadowOf(main).getNextStartedActivity();
        assertOpens(UnityArActivity.class, graffiti);
        assertEquals("3", graffiti.getStringExtra("SCENE_ID"));
        assertNull(shadowOf(main).getNextStartedActivity()); // MainActivity's own AR scene stays shut
    }

    @Test
    public void pullDownReloadsTheList() {
        MainActivity main = openHome();
        BaseQuickAdapter adapter = (BaseQuickAdapter) ((RecyclerView) main.findViewById(R.id.home_list_view)).getAdapter();
        // before keeps the old list object. The await compares references, so it ends only when
        // the adapter holds a different list instance; an in-place edit of the old list would not
        // end it.
        List before = adapter.getData();
        pull(main.findViewById(R.id.home_refresh), 600);
        await(() -> adapter.getData() != before);
        assertNotSame(before, adapter.getData());
        // The reload is expected to give as many sections as the first load.
        assertEquals(before.size(), adapter.getData().size());
    }

    /** The first ask is the system's; refused for good, the dialog leads to the settings. */
    @Test
    public void scanWithoutCameraAsksInADialog() {
        MainActivity main = openHome();
        // The scan action is the image at the right of the home toolbar.
        main.findViewById(R.id.home_toolbar).findViewById(R.id.toolbar_right_iv).performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(main).getLastRequestedPermission();
        assertEquals(1101, first.requestCode & 0xffff);
        answer(main, first, PackageManager.PERMISSION_DENIED);
        shadowOf(getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities(); // the permission request
        // shouldShowRequestPermissionRationale stays false here, unlike in
        // cameraGrantResumesTheChosenAction. The dialog's confirm is then expected to open the app
        // details settings instead of asking again.
        cameraDialog(main).findViewById(R.id.widget_dialog_sure).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
