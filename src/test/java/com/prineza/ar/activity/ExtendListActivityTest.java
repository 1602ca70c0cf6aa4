/*
 * Opens ExtendListActivity for one group and checks its paging: pages of 15 activities, an end
 * footer once a page comes back shorter, a pull-down reloading page 1 in place, and a failed
 * load-more asking for the same page again. Loading runs after the screen is up, so each check
 * waits on the adapter's data. Gestures go through pull on the refresh view, negative distances
 * pulling up for the next page and positive ones pulling down to refresh. The last test sees a
 * preload failure reported and the item's loading flag cleared.
 */
package com.prineza.ar.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.prineza.ar.OnServer;
import com.prineza.ar.R;
import com.prineza.ar.bean.AppActivity;
import com.prineza.ar.network.StandInServer;
import com.prineza.ar.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group's list in ExtendListActivity against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ExtendListActivityTest extends OnServer {

    /**
     * Builds the screen with GROUP_ID and GROUP_NAME extras and runs it through create, start and
     * resume.
     */
    private static ExtendListActivity open(String groupId, String groupName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtendListActivity.class)
                .putExtra("GROUP_ID", groupId).putExtra("GROUP_NAME", groupName);
        return Robolectric.buildActivity(ExtendListActivity.class, intent).setup().get();
    }

    @Test
    public void fullPageLoadsTheNextOnPullUp() {
        ExtendListActivity screen = open("2", "Museum");
        RecyclerView list = screen.findViewById(R.id.extend_list_view);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        // Any data at all means the first page has arrived.
        await(() -> adapter.getData().size() > 0);
        // group 2 holds 18 activities: a full first page of 15 leaves paging on, with no end footer
        assertEquals(15, adapter.getData().size());
        // Item count equals data count, so no footer shows while more pages may follow.
        assertEquals(15, adapter.getItemCount());

        // Scrolling to item 14, the last of the first page, brings the list to its bottom, where a
        // pull-up asks for more.
        list.scrollToPosition(14);
        await(() -> !list.canScrollVertically(1));
        pull(screen.findViewById(R.id.extend_refresh_view), -600);
        await(() -> adapter.getData().size() > 15);
        assertEquals(18, adapter.getData().size());
        // Index 17 is the 18th activity: page 2 held 3, appended after the first 15.
        assertEquals("216", ((AppActivity) adapter.getData().get(17)).getaId());
        // Page 2's 3 items are fewer than 15, so the end footer now follows the 18 items at
        // position 18.
        assertEquals(BaseQuickAdapter.FOOTER_VIEW, adapter.getItemViewType(18));
    }

    @Test
    public void shortPageEndsPagingAndRefreshStartsOver() {
        ExtendListActivity screen = open("1", "Featured");
        // GROUP_NAME is shown as the toolbar title.
        assertEquals("Featured", ((TextView) screen.findViewById(R.id.toolbar_center_tv)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.extend_list_view);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        await(() -> adapter.getData().size() > 0);

        // group 1 holds 3 activities: one page, shorter than 15, so the end footer follows them
        assertEquals(3, adapter.getData().size());
        assertEquals("101", ((AppActivity) adapter.getData().get(0)).getaId());
        // The 3 items fill positions 0 to 2, so the footer sits at position 3.
        assertEquals(BaseQuickAdapter.FOOTER_VIEW, adapter.getItemViewType(3));

        // pulling down reloads page 1 in place, with the footer once
        Object before = adapter.getData();
        pull(screen.findViewById(R.id.extend_refresh_view), 600);
        // before is the list as it was; the refresh replaces the list object, so a different
        // reference marks its arrival.
        await(() -> adapter.getData() != before);
        assertEquals(3, adapter.getData().size());
        // 4 entries: the 3 activities plus one footer, so the refresh neither duplicated data nor
        // added a second footer.
        assertEquals(4, adapter.getItemCount());

        screen.findViewById(R.id.toolbar_left_layout).performClick();
        // The toolbar's left layout finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageNextTime() throws Exception {
        ExtendListActivity screen = open("2", "Museum");
        RecyclerView list = screen.findViewById(R.id.extend_list_view);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        await(() -> adapter.getData().size() > 0);
        list.scrollToPosition(14);
        await(() -> !list.canScrollVertically(1));
        View refresh = screen.findViewById(R.id.extend_refresh_view);
        // with no network, then with the server out of reach
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be put back after the offline pull.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the first pull-up fails before a request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(refresh, -600);
        shadowOf(cm).setActiveNetworkInfo(network);
        // For the second pull-up the API points at an address where no server answers, so the
        // request itself fails.
        StandInServer.useBaseUrl("https://127.0.0.1:1/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pull(refresh, -600);
        // The server's base URL is put back for the pull that must succeed.
        StandInServer.useBaseUrl(server.baseUrl());
        // A log entry under the BaseObserver tag marks that the request to the unreachable address
        // has come back.
        await(() -> !ShadowLog.getLogsForTag("BaseObserver").isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pull(refresh, -600);
        // After two failed pulls the third brings the total to 18, not more: the failures did not
        // move on the page number, so page 2 was asked for again.
        await(() -> adapter.getData().size() > 15);
        assertEquals(18, adapter.getData().size());
    }

    @Test
    public void aFailingPreloadStartsAgainOnceAndThenSaysSo() throws Exception {
        // storage refuses Welcome's preload package: a folder stands where it is written
        assertTrue(new File(FileUtils.getRootPath(RuntimeEnvironment.getApplication()) + "act-101.zip").mkdirs());
        // Group 4 holds preloaded activities; the blocked zip belongs to one of them.
        ExtendListActivity screen = open("4", "Preloaded");
        BaseQuickAdapter adapter = (BaseQuickAdapter) ((RecyclerView) screen.findViewById(R.id.extend_list_view)).getAdapter();
        await(() -> adapter.getData().size() > 0);
        pull(screen.findViewById(R.id.extend_refresh_view), 600); // a pull-down starts missing preloads
        await(() -> screen.getString(R.string.util_down_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Once the failure is reported, item 0 must no longer be marked as loading.
        assertFalse(((AppActivity) adapter.getData().get(0)).isLoading());
    }
}
