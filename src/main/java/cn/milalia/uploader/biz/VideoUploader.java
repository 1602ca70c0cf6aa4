package cn.milalia.uploader.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.milalia.core.biz.ErrorLogger;
import cn.milalia.core.biz.VideoInfoBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import org.json.JSONObject;

/**
 * 视频上传器：每个本地视频一个，把 mp4 文件和标题上传到上传服务器
 * The server's address is the system property {@value #UPLOAD_URL_PROPERTY}. It answers
 * {"code":1,"message":..,"data":[{"id":..,"url":..}]}: the video's id on the server and the
 * mp4's address. Progress and the end are reported to the OnUpdateListener on the main thread.
 */
public class VideoUploader extends VideoInfoBase {
	public static final String UPLOAD_URL_PROPERTY = "milalia.upload.url";
	private static final HashMap<String, Long> idsByPath = new HashMap<String, Long>();
	private static final HashMap<Long, VideoUploader> uploaders = new HashMap<Long, VideoUploader>();
	private static long lastId;

	private OnUpdateListener listener;
	private int progress;
	private boolean uploaded;
	private String mp4Url;
	private String vid;

	private VideoUploader(long videoId) {
		super(videoId);
	}

	/** 本地 mp4 文件的记录，文件不存在时为 null */
	public static synchronized VideoInfoBase findVideoInfo(String mp4Path) {
		if (mp4Path == null || !new File(mp4Path).isFile()) {
			return null;
		}
		Long id = idsByPath.get(mp4Path);
		if (id == null) {
			id = ++lastId;
			idsByPath.put(mp4Path, id);
			getUploader(id).setFilePath(mp4Path);
		}
		return getUploader(id);
	}

	/** 每个视频 id 一个上传器 */
	public static synchronized VideoUploader getUploader(long videoId) {
		VideoUploader uploader = uploaders.get(videoId);
		if (uploader == null) {
			uploader = new VideoUploader(videoId);
			uploaders.put(videoId, uploader);
		}
		return uploader;
	}

	public void setOnUpdateListener(OnUpdateListener listener) {
		this.listener = listener;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public String getMp4Url() {
		return mp4Url;
	}

	public String getVid() {
		return vid;
	}

	/** 上传进度，百分比 */
	public int getProgress() {
		return progress;
	}

	/**
	 * Checks the file and the server setting, takes title as the video's title, and runs onReady
	 * only when the upload may begin.
	 */
	public void prepareUpload(Context context, String title, Runnable onReady) {
		String path = getFilePath();
		if (path == null || !new File(path).isFile()) {
			ErrorLogger.getInstance().w(new IOException("no video file: " + path));
		} else if (System.getProperty(UPLOAD_URL_PROPERTY) == null) {
			ErrorLogger.getInstance().w(new IllegalStateException(UPLOAD_URL_PROPERTY + " is not set"));
		} else {
			setTitle(title);
			uploaded = false;
			progress = 0;
			onReady.run();
		}
	}

	/** Sends the file and its title on a background thread and keeps the server's answer. */
	public void startUpload(final Context context, boolean isLandscape) {
		new Thread("video-upload-" + getVideoId()) {
			@Override
			public void run() {
				try {
					upload();
				} catch (Throwable t) {
					ErrorLogger.getInstance().w(t);
				}
			}
		}.start();
	}

	private void upload() throws Exception {
		final File file = new File(getFilePath());
		RequestBody fileBody = new RequestBody() {
			@Override
			public MediaType contentType() {
				return MediaType.parse("video/mp4");
			}

			@Override
			public long contentLength() {
				return file.length();
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				long total = Math.max(1, file.length());
				long sent = 0;
				int percent = 0;
				byte[] buf = new byte[8192];
				InputStream in = new FileInputStream(file);
				try {
					for (int n; (n = in.read(buf)) > 0; ) {
						sink.write(buf, 0, n);
						sent += n;
						// 100 is kept for the server's answer
						int now = (int) Math.min(99, sent * 100 / total);
						if (now != percent) {
							percent = now;
							update(percent, null, null);
						}
					}
				} finally {
					in.close();
				}
			}
		};
		RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("title", getTitle())
				.addFormDataPart("file", file.getName(), fileBody)
				.build();
		Request request = new Request.Builder().url(System.getProperty(UPLOAD_URL_PROPERTY)).post(body).build();
		Response response = new OkHttpClient().newCall(request).execute();
		try {
			JSONObject answer = new JSONObject(response.body().string());
			if (answer.getInt("code") != 1) {
				throw new IOException("upload refused: " + answer.optString("message"));
			}
			JSONObject data = answer.getJSONArray("data").getJSONObject(0);
			update(100, data.getString("id"), data.getString("url"));
		} finally {
			response.close();
		}
	}

	/**
	 * The state changes on the main thread, just before the listener is told, so each onUpdate
	 * sees the state it reports. A non-null id ends the upload.
	 */
	private void update(final int percent, final String id, final String url) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				progress = percent;
				if (id != null) {
					vid = id;
					mp4Url = url;
					getExtraInfo().put("videoId", id);
					uploaded = true;
				}
				if (listener != null) {
					listener.onUpdate(VideoUploader.this);
				}
			}
		});
	}
}
