/*
 * Inflates a one-image banner and cycles it through the list. The constructor shows entry 0 at
 * once. startAutoSwitch posts a runnable on a Handler bound to the constructing thread's looper;
 * the runnable advances position and reposts itself every switchMillis. position is shared between
 * showImage and that runnable.
 */
package com.sydera.freewifi.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.sydera.freewifi.R;
import com.sydera.freewifi.entity.VqsAppInfo;
import com.sydera.freewifi.utils.ImageUtils;

import java.util.List;

/**
 * 广告栏: 逐张显示图片, 每 switchMillis 毫秒切换到下一张
 */
public class AdGalleryHelper {
	private final List<VqsAppInfo> list;
	private final int switchMillis;
	private final View layout;
	private final ImageView imageView;
	private final Handler handler = new Handler();
	/**
	 * Index of the entry on screen. It is written only by showImage, which runs in the constructor
	 * and on the handler's thread.
	 */
	private int position;

	private final Runnable switchRunnable = new Runnable() {
		@Override
		public void run() {
			showImage(position + 1);
			// Reposting from inside run keeps the cycle going at a fixed interval.
			handler.postDelayed(this, switchMillis);
		}
	};

	public AdGalleryHelper(Context context, List<VqsAppInfo> list, int switchMillis) {
		this.list = list;
		this.switchMillis = switchMillis;
		layout = LayoutInflater.from(context).inflate(R.layout.adgallery_hellper, null);
		imageView = (ImageView) layout.findViewById(R.id.gallery_image);
		showImage(0);
	}

	public View getLayout() {
		return layout;
	}

	public void startAutoSwitch() {
		// Removing first keeps repeated calls from stacking several cycles on the same handler.
		handler.removeCallbacks(switchRunnable);
		handler.postDelayed(switchRunnable, switchMillis);
	}

	private void showImage(int index) {
		// A null or empty list shows nothing and leaves position unchanged, though the runnable
		// still reposts.
		if (list == null || list.isEmpty()) {
			return;
		}
		// Wraps past the end: with three entries, position 2 plus one gives 3 % 3 = 0.
		position = index % list.size();
		VqsAppInfo info = list.get(position);
		// Falls back to the icon when no image URL is set, with topic_nopic as the placeholder
		// while loading.
		ImageUtils.setNetImage(R.drawable.topic_nopic, info.getImg() != null ? info.getImg() : info.getIcon(), imageView);
	}
}
