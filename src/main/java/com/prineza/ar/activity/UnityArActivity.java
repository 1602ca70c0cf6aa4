/*
 * Hosts a Unity AR scene inside an Android activity and bridges it to the app's network, file,
 * database and permission helpers. onCreate reads the scene id and file path from the launching
 * intent, lays an animated loading image over the Unity view and calls startScene, which tells
 * Unity the scene id. For scene 1 it also prefetches the user's favourites and the category list.
 * The methods marked unity -> android are called from the scene. The download, model list,
 * favourites and collect requests answer asynchronously through UnitySendMessage to the SDKManager
 * object, often as comma-joined strings such as "id,false".
 */
package com.prineza.ar.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prineza.ar.GlideApp;
import com.prineza.ar.R;
import com.prineza.ar.bean.Model;
import com.prineza.ar.bean.ModelCategory;
import com.prineza.ar.db.DBUtils;
import com.prineza.ar.network.BaseObserver;
import com.prineza.ar.network.download.DownListener;
import com.prineza.ar.network.loader.ApiLoader;
import com.prineza.ar.network.loader.FileLoader;
import com.prineza.ar.network.status.NetWorkUtil;
import com.prineza.ar.unity.UnityPlayerActivity;
import com.prineza.ar.util.FileUtils;
import com.prineza.ar.util.HttpUtils;
import com.prineza.ar.util.PermissionUtils;
import com.prineza.ar.util.PreferenceUtils;
import com.prineza.ar.util.ToastUtils;
import com.prineza.ar.util.ZipUtils;
import com.prineza.ar.widget.CustomizeDialog;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends UnityPlayerActivity, whose mUnityPlayer view is used here as the parent of the loading
 * overlay.
 */
public class UnityArActivity extends UnityPlayerActivity {
    private static final String TAG = "UnityArActivity";

    /**
     * 场景ID
     */
    public static final String SCENE_ID = "SCENE_ID";

    /**
     * Intent extra key for a path segment below FileUtils.getRootPath that getFilePath hands to
     * Unity.
     */
    public static String FILE_PATH = "FILE_PATH";

    private String sceneId;   // 选择的场景id

    private String filePath;

    private ApiLoader apiLoader;

    /**
     * JSON array of categories built by getModelClassify; it stays null until that request
     * succeeds, so getModelType returns null if Unity asks earlier.
     */
    private String strModelType;

    /**
     * Loading overlay; hideLoading sets it to null once the overlay is removed.
     */
    private ImageView mLoadingView;

    /**
     * Model ids of the user's favourites, replaced as a whole on each non-empty favourites
     * response and read by getModelInfo to flag models.
     */
    private ArrayList<String> collectModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (apiLoader == null) {
            // Created once per instance and shared by every request method below.
            apiLoader = new ApiLoader();
        }

        sceneId = getIntent().getStringExtra(SCENE_ID);
        filePath = getIntent().getStringExtra(FILE_PATH);

        // A failure while building the overlay is only printed, so the scene still starts, just
        // without a loading image.
        try {
            mLoadingView = new ImageView(this);
            mLoadingView.setScaleType(ImageView.ScaleType.FIT_XY);
            GlideApp.with(this).asGif().load(R.drawable.ar_loading).into(mLoadingView);
            // MATCH_PARENT for width and height, so the animation covers the Unity view
            // until hideLoading runs.
            mUnityPlayer.addView(mLoadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run after the extras are read, because startScene switches on sceneId.
        startScene();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void startScene() {
        // Ids 1, 2, 3, 5, 6 and 8 each send sendSceneId with the same id, and any other id sends
        // nothing. Scenes 1, 5 and 6 may also broadcast a prompt name and ask Unity to show a
        // prompt when the matching PreferenceUtils check returns true.
        switch (sceneId) {
            case "1":
                // Both requests run asynchronously; getModelInfo can only flag favourites whose
                // ids have already been stored by the time its response arrives.
                getCollectModelList();
                getModelClassify();
                if (PreferenceUtils.showPrompt(this)) {
                    sendBroadcast("showPrompt");
                    UnityPlayer.UnitySendMessage("SDKManager", "showPrompt", "show");
                }
                UnityPlayer.UnitySendMessage("SDKManager", "sendSceneId", "1");
                break;
            case "2":
                UnityPlayer.UnitySendMessage("SDKManager", "sendSceneId", "2");
                break;
            case "3":
                UnityPlayer.UnitySendMessage("SDKManager", "sendSceneId", "3");
                break;
            case "5":
                if (PreferenceUtils.showEX(this)) {
                    sendBroadcast("showEX");
                    UnityPlayer.UnitySendMessage("SDKManager", "showPrompt", "show");
                }
                UnityPlayer.UnitySendMessage("SDKManager", "sendSceneId", "5");
                break;
            case "6":
                if (PreferenceUtils.showScan(this)) {
                    UnityPlayer.UnitySendMessage("SDKManager", "showPrompt", "show");
                    sendBroadcast("showScan");
                }
                UnityPlayer.UnitySendMessage("SDKManager", "sendSceneId", "6");
                break;
            case "8":
                UnityPlayer.UnitySendMessage("SDKManager", "sendSceneId", "8");
                break;
        }
    }

    /**
     * unity 主动销毁 activity
     */
    public void returnToMain() {
        // Finishes the activity on the UI thread and then ends the whole process with System.exit.
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            UnityPlayer.currentActivity.finish();
            System.exit(0);
        });
    }

    /**
     * 隐藏加载loading
     */
    public void hideLoading() {
        try{
	    if (mLoadingView == null) {
	        return;
	    }
	    final UnityArActivity act = this;
            // Views may only be changed on the UI thread, so removal is posted there; once it has
            // run the field is null and later calls return early.
            UnityPlayer.currentActivity.runOnUiThread(() -> {
                act.mUnityPlayer.removeView(mLoadingView);
                act.mLoadingView = null;
            });
	}catch(Exception e){
	   e.printStackTrace();
	}
    }

    /**
     * 调用扫描结果界面
     *
     * @param fileName 文件名
     * @param fileType 文件类型
     */
    public void startResult(String fileName, String fileType) {
        // Passes the name and type as extras; this activity is not finished, so it stays below the
        // result screen.
        Intent intent = new Intent(this, ArResultActivity.class);
        intent.putExtra("FILE_TYPE", fileType);
        intent.putExtra("FILE_NAME", fileName);
        startActivity(intent);
    }

    /**
     * unity -> android 获取模型列表
     */
    public void getModelInfo(String category) {
        Map<String, Object> params = new HashMap<>();
        params.put("category", category);
        params.put("resourceType", 2);

        apiLoader.getModelList(new BaseObserver<List<Model>>() {
            @Override
            public void onNext(List<Model> list) {
                super.onNext(list);
                // Every model is first reset to not collected, then flagged when its id equals any
                // stored favourite id. For example, favourites [a, c] and list [a, b, c] send a
                // and c with collect true and b with false.
                int num = list.size();
                int collectNum = collectModels.size();
                if (num > 0) {
                    for (Model model : list) {
                        model.setCollect(false);
                    }
                    if (collectNum > 0) {
                        for (Model model : list) {
                            for (String collectModelId : collectModels) {
                                if (model.getModelId().equals(collectModelId)) {
                                    model.setCollect(true);
                                }
                            }
                        }
                    }

                    try {
                        UnityPlayer.UnitySendMessage("SDKManager", "sendModelsInfo", model2Json(list));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The same empty string is sent for an empty list and for a request error, so
                    // Unity cannot tell the two apart.
                    UnityPlayer.UnitySendMessage("SDKManager", "sendModelsInfo", "");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                UnityPlayer.UnitySendMessage("SDKManager", "sendModelsInfo", "");
            }
        }, params);
    }

    /**
     * unity -> android 获取模型类型列表
     */
    public String getModelType() {
        return strModelType;
    }

    /**
     * unity -> android 下载模型
     * <p>
     * 下载备注：
     * 移动网络下，提示是否继续下载
     */
    public void downloadModel(String mId, String pName, String version, String url, String mName, String sUrl) {

        // On mobile data the user must confirm first: confirming starts the download, while
        // cancelling reports "id,false" to Unity at once. Otherwise the download starts directly.
        if (NetWorkUtil.isMobileConnected()) {
            final UnityArActivity act = this;
            new CustomizeDialog(this, getString(R.string.mobile_network_hit_03), () -> act.start2DownloadModel(mId, pName, version, url, mName, sUrl), () -> UnityPlayer.UnitySendMessage("SDKManager", "downloadComplete", mId + ",false")).show();
        } else {
            start2DownloadModel(mId, pName, version, url, mName, sUrl);
        }
    }

    private void start2DownloadModel(String mId, String pName, String version, String url, String mName, String sUrl) {

        // The archive name is the text after the last slash of the URL, so ".../a/chair.zip" is
        // saved as chair.zip under the temp path. The unzip target is the model path plus pName
        // and version; pName "chair" with version "3" gives chair/3 there.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String modelPath = FileUtils.getTempPath(this) + fileName;
        String uZipPath = FileUtils.getModelPath(this) + pName + File.separator + version;

        // Both paths are built from strings Unity supplies, so a name containing ".." could
        // resolve outside the base folders. Such a request is reported as failed before anything
        // is downloaded.
        if (!isInsideDir(FileUtils.getTempPath(this), modelPath)
                || !isInsideDir(FileUtils.getModelPath(this), uZipPath)) {
            UnityPlayer.UnitySendMessage("SDKManager", "downloadComplete", mId + ",false");
            return;
        }

        new FileLoader().downloadFile(url, modelPath, new DownListener() {
            @Override
            public void onStart() { }

            @Override
            public void onProgress(int progress) { }

            @Override
            public void onFinish() {
                // On success the archive is unzipped into the version folder, deleted, and
                // recorded in the local database. Unity then receives "id,path" with a trailing
                // separator, the same form as mPath in model2Json.
                if (FileUtils.isFileExists(modelPath)) {
                    try {
                        FileUtils.createOrExistsDir(modelPath);
                        ZipUtils.unzipFile(modelPath, uZipPath);
                        FileUtils.deleteFile(modelPath);

                        DBUtils.insertDB(UnityArActivity.this, mId, mName, sUrl, uZipPath, "1", "0M");
                        UnityPlayer.UnitySendMessage("SDKManager", "downloadComplete", mId + "," + uZipPath + File.separator);

                    } catch (IOException e) {
                        e.printStackTrace();
                        UnityPlayer.UnitySendMessage("SDKManager", "downloadComplete", mId + ",false");
                    }
                } else {
                    ToastUtils.showShort(UnityArActivity.this, getString(R.string.res_not_exit));
                    UnityPlayer.UnitySendMessage("SDKManager", "downloadComplete", mId + ",false");
                }

                // Runs after both outcomes of the file check, including the IOException case, but
                // not when onFailed is called.
                HttpUtils.setDMS(mId, PreferenceUtils.getUserId(UnityArActivity.this));
            }

            @Override
            public void onFailed(Exception e) {
                UnityPlayer.UnitySendMessage("SDKManager", "downloadComplete", mId + ",false");
            }
        });

    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. A separator is
     * appended to the base so that a sibling such as models2 does not count as inside models. A
     * path equal to the base itself, or any IOException while resolving, gives false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * unity -> android 获取模型文件地址
     *
     * @return 模型文件地址
     */
    public String getModelPath() {
        return FileUtils.getModelFile(this);
    }

    /**
     * unity -> Toast
     */
    public void showToast(String msg) {
        ToastUtils.showShort(this, msg);
    }

    /**
     * unity -> android
     */
    public void setCM(String value) {
        HttpUtils.setCM(value, PreferenceUtils.getUserId(this));
    }


    /**
     * 获取模型类型列表
     */
    private void getModelClassify() {
        // Without a network only a toast is shown; then, and when the JSON conversion throws,
        // strModelType keeps its previous value.
        if (NetWorkUtil.isNetworkConnected()) {
            apiLoader.getDictList(new BaseObserver<List<ModelCategory>>() {
                @Override
                public void onNext(List<ModelCategory> list) {
                    super.onNext(list);
                    try {
                        strModelType = modelClassify2Json(list);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ToastUtils.showShort(this, getString(R.string.network_connect));
        }
    }


    /**
     * 模型类型 list 转 json
     */
    private String modelClassify2Json(List<ModelCategory> list) throws JSONException {
        // A null list gives an empty string, while an empty list gives "[]".
        if (null == list) {
            return "";
        }
        JSONArray json = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            ModelCategory modelCategory = list.get(i);

            JSONObject obj = new JSONObject();
            obj.put("mcId", modelCategory.getCategoryId());
            obj.put("mcName", modelCategory.getCategoryName());

            json.put(obj);
        }
        return json.toString();

    }

    /**
     * 模型 list 转 json
     */
    private String model2Json(List<Model> list) throws JSONException {
        if (null == list) {
            return "";
        }
        JSONArray json = new JSONArray();
        for (Model model : list) {
            JSONObject obj = new JSONObject();
            obj.put("mId", model.getModelId());
            obj.put("mName", model.getModelName());
            obj.put("mVersion", model.getVersion());
            obj.put("mPName", model.getpName());
            obj.put("mPName", model.getpName());
            obj.put("collect", String.valueOf(model.isCollect()));
            // Only the pName folder is checked for existence; when it exists, mPath adds the
            // version subfolder and a trailing separator.
            if (FileUtils.isFileExists(FileUtils.getModelPath(this) + model.getpName())) {
                obj.put("mPath", FileUtils.getModelPath(this) + model.getpName() + File.separator + model.getVersion() + File.separator);
            } else {
                obj.put("mPath", "");
            }
            obj.put("sUrl", model.getSmallUrl());
            obj.put("dUrl", model.getUrl());

            json.put(obj);
        }
        return json.toString();

    }

    /**
     * 获取用户收藏模型列表
     */
    public void getCollectModelList() {

        // The user token goes in under the key "token"; no other parameters are passed.
        Map<String, Object> params = ApiLoader.getParamsHasToken(this, null, "token", PreferenceUtils.getUserToken(this));
        apiLoader.getCollectModelList(new BaseObserver<List<Model>>() {
            @Override
            public void onNext(List<Model> list) {
                super.onNext(list);
                // A non-empty list replaces collectModels and is forwarded with every model marked
                // collected. An empty or null list sends an empty string but keeps the ids stored
                // earlier.
                if (list != null && list.size() > 0) {
                    collectModels.clear();
                    for (Model model : list) {
                        model.setCollect(true);
                        collectModels.add(model.getModelId());
                    }
                    try {
                        UnityPlayer.UnitySendMessage("SDKManager", "sendCollectModelsInfo", model2Json(list));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    UnityPlayer.UnitySendMessage("SDKManager", "sendCollectModelsInfo", "");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                UnityPlayer.UnitySendMessage("SDKManager", "sendCollectModelsInfo", "");
            }
        }, params);
    }

    /**
     * 收藏和取消收藏模型
     */
    public void doModelCollectorCancel(final String mId) {

        Map<String, Object> params = new HashMap<>();
        params.put("token", PreferenceUtils.getUserToken(this));
        params.put("modelId", mId);

        apiLoader.doModelCollectOrCancel(new BaseObserver<List<Boolean>>() {
            @Override
            public void onNext(List<Boolean> list) {
                super.onNext(list);
                // Only the first element of the response decides the result. Unity gets "id,true"
                // or "id,false", and errors also give "id,false".
                if (list != null && list.get(0)) {
                    UnityPlayer.UnitySendMessage("SDKManager", "modelCollectResult", mId + ",true");
                } else {
                    UnityPlayer.UnitySendMessage("SDKManager", "modelCollectResult", mId + ",false");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                UnityPlayer.UnitySendMessage("SDKManager", "modelCollectResult", mId + ",false");
            }
        }, ApiLoader.getParamsHasToken(this, params, null, null));

    }


    public String getFilePath() {
        // Joins the root path, the FILE_PATH extra and a trailing separator; the extra "scan/a"
        // gives root + "scan/a/".
        return FileUtils.getRootPath(this) + filePath + File.separator;
    }

    /* 物理键为返回的事件 */    
    public boolean onKeyDown(int keyCode, KeyEvent event) {

	// The back key ends the process through returnToMain. The event still reaches the superclass,
	// because the exit is only posted to the UI thread.
	if(keyCode == KeyEvent.KEYCODE_BACK){
		returnToMain();
    	}
    	
	return super.onKeyDown(keyCode, event);
    }

    public boolean checkPermission(){
	// Returns true only when RECORD_AUDIO is already granted. Otherwise it starts a request and
	// returns false; the answer reaches Unity later as getAudioPermission, sent by
	// shouldRequestPermissionAgain.
	if(PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)){
		return true;
	}else if(PermissionUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)){
		requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 14001);
	}else{
		getPermission();
	}
	return false;
    }

    private boolean shouldRequestPermissionAgain(){
	// Reports the current RECORD_AUDIO state to Unity. When it is still denied, the explaining
	// dialog is shown again, so it returns after every denial.
	if(PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)){
		UnityPlayer.UnitySendMessage("SDKManager", "getAudioPermission", "true");
		return false;
	}
	UnityPlayer.UnitySendMessage("SDKManager", "getAudioPermission", "false");
	getPermission();
	return true;
    }

    private void getPermission(){
	final UnityArActivity act = this;
	new CustomizeDialog(this, getString(R.string.record_audio), () -> {
		// If the system will still show its own prompt, the permission is requested directly.
		// Otherwise PermissionUtils.launchPermission is used with the same request code, which
		// both result callbacks check.
		if(PermissionUtils.shouldShowRequestPermissionRationale(act, Manifest.permission.RECORD_AUDIO)){
			act.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 14001);
		}else{
			PermissionUtils.launchPermission(act, 14001);		
		}
	}).show();
    }

    /**
     * 发送提示广播
     */
    private void sendBroadcast(String promptName) {
        // Carries the prompt name as the PROMPT_NAME extra on the com.prineza.ar.prompt action.
        Intent intent = new Intent();
        intent.putExtra("PROMPT_NAME", promptName);
        intent.setAction("com.prineza.ar.prompt");
        sendBroadcast(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	// Only request code 14001 is handled; other codes just go to the superclass.
	if(requestCode == 14001){
		  shouldRequestPermissionAgain();
	}
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	super.onActivityResult(requestCode, resultCode, data);

	// Shares the request code with onRequestPermissionsResult, so Unity hears the permission state
	// whichever way the request returned.
	if(requestCode == 14001)
		shouldRequestPermissionAgain();

    }

}
