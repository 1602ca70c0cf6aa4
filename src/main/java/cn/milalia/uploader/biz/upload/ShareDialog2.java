/*
 * Shows one video's title and server address on a white page with a share and a close button. The
 * presenter reads the video passed to setVideo, so setVideo must be called before onCreate. Share
 * hands the title and address to the system chooser as plain text. Every finish puts the video's
 * local id into the result map before closing.
 */
package cn.milalia.uploader.biz.upload;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.milalia.core.gui.BaseActivityPresenter;
import cn.milalia.core.gui.OrientationActivity;
import cn.milalia.core.gui.UiHelper;
import cn.milalia.uploader.biz.VideoUploader;

import java.util.HashMap;

/**
 * 分享页：显示一个视频的标题和地址，可交给系统分享，关闭时返回结果
 */
public class ShareDialog2 extends OrientationActivity {
	/**
	 * Null until setVideo is called; both init and finish dereference it.
	 */
	private VideoUploader video;

	public void setVideo(VideoUploader video) {
		this.video = video;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SharePresenter presenter = new SharePresenter();
		presenter.attach(this);
		presenter.init();
	}

	/** Every close, by the close button or the back key, returns a result. */
	@Override
	public void finish() {
		HashMap<String, Object> result = new HashMap<String, Object>();
		// This is the local long id, not the server's vid string.
		result.put("videoId", video.getVideoId());
		setResult(result);
		super.finish();
	}

	private static class SharePresenter extends BaseActivityPresenter<ShareDialog2> {
		@Override
		public void init() {
			final VideoUploader video = host.video;
			// The address is null until the upload has finished and the server's answer has been
			// stored.
			final String url = video.getMp4Url();
			LinearLayout page = new LinearLayout(host.getContext());
			page.setOrientation(LinearLayout.VERTICAL);
			int pad = UiHelper.scaleDp(16);
			page.setPadding(pad, pad, pad, pad);
			page.setBackgroundColor(Color.WHITE);

			TextView title = new TextView(host.getContext());
			title.setTextColor(Color.BLACK);
			title.setTextSize(18);
			title.setText(video.getTitle());
			page.addView(title);

			TextView address = new TextView(host.getContext());
			address.setTextColor(Color.DKGRAY);
			// Shows empty text rather than null while there is no address.
			address.setText(url != null ? url : "");
			page.addView(address);

			Button share = new Button(host.getContext());
			share.setText("分享");
			// Stays disabled without an address, so the share intent never carries a null text.
			share.setEnabled(url != null);
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent send = new Intent(Intent.ACTION_SEND);
					send.setType("text/plain");
					send.putExtra(Intent.EXTRA_SUBJECT, video.getTitle());
					send.putExtra(Intent.EXTRA_TEXT, url);
					host.getContext().startActivity(Intent.createChooser(send, video.getTitle()));
				}
			});
			page.addView(share);

			Button close = new Button(host.getContext());
			close.setText("关闭");
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Goes through the overridden finish, so the close button also returns the
					// result.
					host.finish();
				}
			});
			page.addView(close);
			setContentView(page);
		}
	}
}
