package com.soldedor.fm086.selecepic;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 本地图片缩略图加载完成的回调（在主线程调用）
 */
public interface ImageCallback {
	/**
	 * @param view 请求加载时传入的 ImageView
	 * @param bitmap 缩略图，文件无法解码时为 null
	 */
	void onImageLoaded(ImageView view, Bitmap bitmap);
}
