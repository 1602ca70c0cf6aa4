/*
 * Tests that DBUtils.insertDB and DBReadTask work together on a Robolectric application context.
 * Rows are inserted, a read task is given "2" as its filter, and the rows it hands to its listener
 * are collected and checked.
 */
package com.prineza.ar.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.prineza.ar.bean.UserRes;
import com.prineza.ar.listener.OnReadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceDbTest {

    @Test
    public void insertKeepsOneRowPerIdAndReadFiltersByType() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DBUtils.insertDB(context, "7", "act", "img", "/root/pkg7/1", "2", "3");
        DBUtils.insertDB(context, "7", "again", "img", "/root/pkg7/2", "2", "3");
        // This row's fifth argument is "1" where both id-7 rows have "2", the value passed to
        // DBReadTask. So only an id-7 row is expected back, and it must be the first insert's, not
        // the second's.
        DBUtils.insertDB(context, "8", "model", "img", "/models/m/1", "1", "0M");

        final List<UserRes> read = new ArrayList<>();
        new DBReadTask(context, "2", new OnReadListener() {
            @Override
            public void onFinish(List<UserRes> modelList) {
                read.addAll(modelList);
            }

            @Override
            public void onFailed(String message) {
                throw new AssertionError(message);
            }
        }).execute().get();
        // get() only waits for the background work. The listener is expected to run on the main
        // looper, which Robolectric holds until it is idled, so without this read would still be
        // empty when the asserts run.
        ShadowLooper.idleMainLooper();

        assertEquals(1, read.size());
        assertEquals("act", read.get(0).getUrName());
        assertEquals("/root/pkg7/1", read.get(0).getUrPath());
    }
}
