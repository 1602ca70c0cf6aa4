package com.prineza.ar.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ms.banner.Banner;
import com.prineza.ar.R;
import com.prineza.ar.network.StandInServer;
import com.prineza.ar.activity.ExtendListActivity;
import com.prineza.ar.activity.MainActivity;
import com.prineza.ar.activity.WebActivity;
import com.prineza.ar.bean.HomeSection;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen in MainActivity against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeFragmentTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandInServer.stop(server);
    }

    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }

    /** Drags the refresh layout's content down (dy > 0) or up (dy < 0) and lets go. */
    public static void pull(SmartRefreshLayout layout, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private MainActivity openHome() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.home_list_view);
        waitFor(() -> list.getAdapter() != null && ((BaseQuickAdapter) list.getAdapter()).getData().size() > 0);
        return main;
    }

    @Test
    public void listShowsGroupsAndHeaderOpensTheGroup() {
        MainActivity main = openHome();
        RecyclerView list = main.findViewById(R.id.home_list_view);
        List<String> headers = new ArrayList<>();
        for (Object o : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            if (((HomeSection) o).isHeader) headers.add(((HomeSection) o).header);
        }
        assertEquals(Arrays.asList("Featured", "Museum", "Coming soon"), headers);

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
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 4);
        assertEquals(4, pager.getAdapter().getCount());

        pager.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(server.baseUrl() + "files/about.html",
                shadowOf((WebView) page.findViewById(R.id.widget_web_view)).getLastLoadedUrl());
        assertEquals("About", ((TextView) page.findViewById(R.id.toolbar_center_tv)).getText().toString());
    }

    @Test
    public void pullDownReloadsTheList() {
        MainActivity main = openHome();
        BaseQuickAdapter adapter = (BaseQuickAdapter) ((RecyclerView) main.findViewById(R.id.home_list_view)).getAdapter();
        List before = adapter.getData();
        pull(main.findViewById(R.id.home_refresh), 600);
        waitFor(() -> adapter.getData() != before);
        assertNotSame(before, adapter.getData());
        assertEquals(before.size(), adapter.getData().size());
    }

    @Test
    public void scanWithoutCameraAsksInADialog() {
        MainActivity main = openHome();
        main.findViewById(R.id.home_toolbar).findViewById(R.id.toolbar_right_iv).performClick();
        shadowOf(getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_message);
        assertEquals(main.getString(R.string.scan_camera), message.getText().toString());

        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_sure).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
