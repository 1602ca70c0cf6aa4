/*
 * Drives UnityArActivity for scene "1" the way the Unity player would: it starts the activity with
 * a visitor token, invokes its methods through UnityPlayer.callActivity, and reads the replies
 * back from UnityPlayer.MESSAGES. Each test first calls startSceneOne, which registers a visitor
 * at the test server, stores the token and waits for the scene id message, so later calls run as
 * that visitor. MESSAGES is shared by every call, so it is cleared before any step whose reply
 * method was already sent. Without that, awaitSent would return the older message, since it takes
 * the latest one for a method.
 */
package com.prineza.ar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.prineza.ar.OnServer;
import com.prineza.ar.bean.UserInfo;
import com.prineza.ar.network.BaseObserver;
import com.prineza.ar.network.loader.ApiLoader;
import com.prineza.ar.util.FileUtils;
import com.prineza.ar.util.PreferenceUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Scene "1" as Unity drives it: its calls come on Unity's own thread, its answers as messages. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UnityArActivityTest extends OnServer {

    @Test
    public void sceneOneServesModelsAndFavouritesToUnity() throws Exception {
        UnityArActivity activity = startSceneOne();
        // The player is the first child of the content frame, and its own children are what the
        // next wait watches.
        ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> player.getChildCount() == 0); // Unity's hideLoading took the overlay away
        // A fresh visitor has no favourites, so the first favourites message carries an empty
        // string rather than a JSON array.
        assertEquals("", awaitSent("sendCollectModelsInfo"));

        // getModelType answers as the call's return value, a JSON array of categories, and the
        // first category's mcId picks which models to ask for.
        String types = await(() -> (String) call("getModelType"));
        String category = new JSONArray(types).getJSONObject(0).getString("mcId");
        // The models come back as a sendModelsInfo message, not as a return value, and the first
        // model is not yet a favourite.
        call("getModelInfo", category);
        JSONObject model = new JSONArray(awaitSent("sendModelsInfo")).getJSONObject(0);
        assertEquals("false", model.getString("collect"));
        String mId = model.getString("mId");

        // On a model not yet collected, this call answers modelCollectResult as the id followed by
        // ",true".
        call("doModelCollectorCancel", mId);
        assertEquals(mId + ",true", awaitSent("modelCollectResult"));
        // Cleared so the next sendCollectModelsInfo wait cannot match the empty reply sent at
        // start-up.
        UnityPlayer.MESSAGES.clear();
        call("getCollectModelList");
        JSONObject collected = new JSONArray(awaitSent("sendCollectModelsInfo")).getJSONObject(0);
        assertEquals(mId, collected.getString("mId"));
        assertEquals("true", collected.getString("collect"));

        // The toast is awaited rather than asserted at once because the call runs on Unity's
        // thread.
        call("showToast", "from Unity");
        await(() -> "from Unity".equals(ShadowToast.getTextOfLatestToast()));
        call("startResult", "/x/shot.jpg", "RESULT_PIC");
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("/x/shot.jpg", result.getStringExtra("FILE_NAME"));
    }

    @Test
    public void aDownloadedModelIsUnpackedAndItsFolderSentToUnity() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's connectivity shadow reports a connected Wi-Fi network for the download
        // that follows.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        startSceneOne();
        call("getModelInfo", "1");
        JSONObject model = new JSONArray(awaitSent("sendModelsInfo")).getJSONObject(0);
        String mId = model.getString("mId");

        // The arguments are mId, mPName, mVersion, dUrl, mName and sUrl, in that order, taken from
        // the model JSON.
        call("downloadModel", mId, model.getString("mPName"), model.getString("mVersion"),
                model.getString("dUrl"), model.getString("mName"), model.getString("sUrl"));
        // The archive is expected unpacked under the model path as mPName/mVersion, and the reply
        // is "<mId>,<that folder>/" with a trailing slash.
        String dir = FileUtils.getModelPath(app) + model.getString("mPName") + "/" + model.getString("mVersion");
        assertEquals(mId + "," + dir + "/", awaitSent("downloadComplete"));
        // A non-empty folder shows the archive was unpacked, not just that the folder was made.
        assertTrue(new File(dir).list().length > 0);
    }

    @Test
    public void aModelThatCannotBeWrittenOrUnpackedIsReportedAsFailed() throws Exception {
        wifiAndCamera();
        startSceneOne();
        // storage refuses the archive: a folder stands where it is written
        assertTrue(new File(FileUtils.getTempPath(RuntimeEnvironment.getApplication()) + "model-501.zip").mkdirs());
        call("downloadModel", "501", "cat", "1", server.baseUrl() + "files/model-501.zip", "Cat", "");
        // A failure comes in the same downloadComplete message as a success, with "false" where
        // the folder would be.
        assertEquals("501,false", awaitSent("downloadComplete"));
        // Without this the next awaitSent would return "501,false" at once, as the latest
        // downloadComplete.
        UnityPlayer.MESSAGES.clear();
        // a web page, not a zip archive
        call("downloadModel", "502", "dog", "2", server.baseUrl() + "files/about.html", "Dog", "");
        assertEquals("502,false", awaitSent("downloadComplete"));
    }

    /**
     * Stores a fresh visitor token, clears earlier messages and starts the activity with scene id
     * "1". It returns only after Unity got sendSceneId "1", so callers get a set-up activity.
     */
    private static UnityArActivity startSceneOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceUtils.setUserToken(app, visitorToken());
        UnityPlayer.MESSAGES.clear();
        Intent intent = new Intent(app, UnityArActivity.class).putExtra(UnityArActivity.SCENE_ID, "1");
        UnityArActivity activity = Robolectric.buildActivity(UnityArActivity.class, intent).setup().get();
        assertEquals("1", awaitSent("sendSceneId"));
        return activity;
    }

    private static String visitorToken() throws Exception {
        String[] token = new String[1];
        // Registers through the real ApiLoader against the test server; the one-slot array lets
        // the observer callback hand the token back to this method.
        new ApiLoader().registerVisitor(new BaseObserver<List<UserInfo>>() {
            @Override
            public void onNext(List<UserInfo> list) {
                // BaseObserver's own handling of the list still runs before the token is read.
                super.onNext(list);
                token[0] = list.get(0).getToken();
            }
        }, "unity-test-device");
        return await(() -> token[0]);
    }

    /** Calls the activity as Unity does, on Unity's thread, and returns what it answers. */
    private static Object call(String method, Object... args) throws Exception {
        // The returned value is what the activity method answered, and get waits at most ten
        // seconds for it.
        return UnityPlayer.callActivity(method, args).get(10, TimeUnit.SECONDS);
    }

    /** The latest message sent to Unity by this method. */
    private static String awaitSent(String method) throws Exception {
        // Keeps the last match, so later replies win, and gives null until one arrives, which
        // keeps await waiting.
        return await(() -> {
            String last = null;
            // Locked while iterated because Unity's thread can add messages meanwhile.
            synchronized (UnityPlayer.MESSAGES) {
                for (UnityPlayer.Message m : UnityPlayer.MESSAGES) {
                    if (m.method.equals(method)) last = m.msg;
                }
            }
            return last;
        });
    }

}
