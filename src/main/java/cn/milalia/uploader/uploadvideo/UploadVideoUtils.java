/*
 * Starts video uploads through VideoUploader and reports their progress and completion to one
 * static listener, and opens a share dialog for an uploaded video. Each upload overload registers
 * an update handler on the uploader, works out a title, then calls prepareUpload with a Runnable
 * that calls startUpload. The listener field is shared by all uploads and is read on every update.
 * The shareVideo methods pass the current screen orientation to ShareDialog2 before they show it.
 */
package cn.milalia.uploader.uploadvideo;

import android.content.Context;
import android.text.TextUtils;

import cn.milalia.core.biz.VideoInfoBase;
import cn.milalia.uploader.biz.VideoUploader;
import cn.milalia.uploader.biz.upload.ShareDialog2;

import com.mob.MobSDK;
import com.mob.tools.FakeActivity;
import com.mob.tools.proguard.PublicMemberKeeper;
import com.mob.tools.utils.ResHelper;

import java.util.HashMap;

public class UploadVideoUtils implements PublicMemberKeeper {
	
	/**
	 * One listener serves every upload. Setting a new one redirects callbacks from uploads already
	 * running, because the handlers read this field on each update. While it is null, updates are
	 * dropped.
	 */
	private static UploadLinstener uploadListener;
	
	public static void setUploadLinstener(UploadLinstener listener){
		uploadListener = listener;
	}
	
	public interface UploadLinstener{
		void onResultOk(Result result);
		void onResultProgress(int progress);
	}
	
	public static class Result implements PublicMemberKeeper{
		public String mp4url;
		public String vid;
	}
	

	/**
	 * 上传一个视频，上传完成或进度变化时通知监听器。
	 */
	public static void upload(String mp4Path ,Context con,boolean isLandscape){
		// Copies the stored path, description, title and extra info of the video at mp4Path onto
		// the uploader registered for that video's id.
		VideoInfoBase vInfoBase = VideoUploader.findVideoInfo(mp4Path);
		final VideoUploader uploader = VideoUploader.getUploader(vInfoBase.getVideoId());
		uploader.setFilePath(vInfoBase.getFilePath());
		uploader.setDescription(vInfoBase.getDescription());
		uploader.setTitle(vInfoBase.getTitle());
		uploader.setExtraInfo(vInfoBase.getExtraInfo());
		String title = resolveTitle(vInfoBase,con);

		uploader.setOnUpdateListener(new VideoInfoBase.OnUpdateListener() {
			@Override
			public void onUpdate(VideoInfoBase item) {
				// Each update is reported either as completion, with the MP4 URL and vid, or as
				// the current progress value.
				if (uploader.isUploaded()) {
					if(uploadListener!=null){
						Result result = new Result();
						result.mp4url = uploader.getMp4Url();
						result.vid = uploader.getVid();
						uploadListener.onResultOk(result);
					}
				} else {
					if(uploadListener!=null){
						uploadListener.onResultProgress(uploader.getProgress());
					}
				}
			}

			@Override
			public void onRemove(VideoInfoBase item) {
			}
		});
		
		final Context context = con;
		final boolean landscape = isLandscape;
		// startUpload is wrapped in the Runnable, so it runs only when prepareUpload invokes it,
		// with the title chosen above.
		uploader.prepareUpload(con, title, new Runnable() {
			@Override
			public void run() {
				uploader.startUpload(context, landscape);
			}
		});
	}
	
	
	/**
	 * 上传一个已有上传器的视频，上传完成或进度变化时通知监听器。
	 */
	public static void upload(final VideoUploader uploader,Context con,boolean isLandscape) {
		String title = resolveTitle(uploader.getTitle(),uploader.getDescription(),con);

		uploader.setOnUpdateListener(new VideoInfoBase.OnUpdateListener() {
			@Override
			public void onUpdate(VideoInfoBase item) {
				if (uploader.isUploaded()) {
					if(uploadListener!=null){
						Result result = new Result();
						result.mp4url = uploader.getMp4Url();
						// Unlike the path-based overload, the vid is read from the "videoId" entry
						// of the extra-info map instead of getVid.
						result.vid = (String) uploader.getExtraInfo().get("videoId");
						uploadListener.onResultOk(result);
					}
				} else {
					if(uploadListener!=null){
						uploadListener.onResultProgress(uploader.getProgress());
					}
				}
			}

			@Override
			public void onRemove(VideoInfoBase item) {
			}
		});
		
		final Context context = con;
		final boolean landscape = isLandscape;
		uploader.prepareUpload(con, title, new Runnable() {
			@Override
			public void run() {
				uploader.startUpload(context, landscape);
			}
		});
	}

	// 取标题，为空时依次退回到描述和默认文案
	private static String resolveTitle(VideoInfoBase vInfoBase,Context con) {
		String title = vInfoBase.getTitle();
		// Fallback chain, traced: a title of "  " trims to empty, so a description of "My clip" is
		// used. If that is also blank, the localized srec_share_a_video_clip string is used, and
		// "" only if that is blank too. The result is never null.
		if (title == null || TextUtils.isEmpty(title.trim())) {
			title = vInfoBase.getDescription();
			if (title == null || TextUtils.isEmpty(title.trim())) {
				title = con.getString(ResHelper.getStringRes(con, "srec_share_a_video_clip"));
				if (title == null || TextUtils.isEmpty(title.trim())) {
					title = "";
				}
			}
		}
		return title;
	}
	/**
	 * Same fallback chain as the overload above, taking the title and description straight from an
	 * uploader whose fields are already set.
	 */
	private static String resolveTitle(String title,String description,Context con) {
		String ret = title;
		if (ret == null || TextUtils.isEmpty(ret.trim())) {
			ret = description;
			if (ret == null || TextUtils.isEmpty(ret.trim())) {
				ret = con.getString(ResHelper.getStringRes(con, "srec_share_a_video_clip"));
				if (ret == null || TextUtils.isEmpty(ret.trim())) {
					ret = "";
				}
			}
		}
		return ret;
	}

	/**
	 * shareVideo 弹出分享列表，关闭后执行回调
	 * @param videoID
	 */
	public static void shareVideo(long videoID,final Runnable callback) {
		// The orientation comes from MobSDK's context and is set on ShareDialog2 statically before
		// the dialog is created.
		int ori = MobSDK.getContext().getResources().getConfiguration().orientation;
		ShareDialog2.setOrientation(ori);
		
		ShareDialog2 dialog = new ShareDialog2();
		dialog.setVideo(VideoUploader.getUploader(videoID));
		dialog.showForResult(MobSDK.getContext(), null, new FakeActivity(){
			@Override
			public void onResult(HashMap<String, Object> data) {
				// The callback runs once the dialog reports a result; the result data is ignored.
				if(callback!=null){
					callback.run();
				}
			}
		});
	}

	public static void shareVideo(long videoID) {
		int ori = MobSDK.getContext().getResources().getConfiguration().orientation;
		ShareDialog2.setOrientation(ori);
		
		ShareDialog2 dialog = new ShareDialog2();
		dialog.setVideo(VideoUploader.getUploader(videoID));
		// The result handler does nothing, so closing the dialog has no effect here.
		dialog.showForResult(MobSDK.getContext(), null, new FakeActivity(){
			@Override
			public void onResult(HashMap<String, Object> data) {
			}
		});
	}

}
