/*
 * Shows a network image in an ImageView. The default picture and a url tag are set first, then the
 * bitmap is requested from the shared AsyncBitmapImageLoader. A late callback only paints the
 * bitmap if the view is still tagged with the same url.
 */
package com.gardetor.android.common.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.gardetor.android.common.utils.AsyncBitmapImageLoader;
import com.gardetor.android.core.AppConfig;

/**
 * 显示网络图片：先显示默认图片，图片的下载和缓存由AsyncBitmapImageLoader完成
 */
public class ImageLoader {

	private final int defaultResId;

	private ImageLoader(int defaultResId) {
		this.defaultResId = defaultResId;
	}

	/**
	 * 图片缓存由AsyncBitmapImageLoader的单例共享，这里只记住默认图片
	 */
	public static ImageLoader getInstance(Context context, int defaultResId) {
		// A new lightweight object on each call. The context is not kept.
		return new ImageLoader(defaultResId);
	}

	/**
	 * 须在UI线程调用。列表中复用的ImageView以tag记住最后请求的url，晚到的旧图片不会覆盖它
	 */
	public void displayImage(final String url, ImageView imageView) {
		imageView.setImageResource(defaultResId);
		// The tag is set before the request, so a callback for an older url sees a different tag
		// and is ignored.
		imageView.setTag(url);
		Bitmap bitmap = AsyncBitmapImageLoader.getInstance().loadBitmap(imageView, url,
				AppConfig.getFullPath(AppConfig.IMAGE_ROOTPATH), new AsyncBitmapImageLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView view, Bitmap bm) {
						// Guards against recycled rows: with a view reused from url A to url B, a
						// late bitmap for A fails the equals check and is dropped.
						if (bm != null && url.equals(view.getTag())) {
							view.setImageBitmap(bm);
						}
					}
				});
		// A non-null return is painted at once, replacing the default picture without waiting for
		// the callback.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
