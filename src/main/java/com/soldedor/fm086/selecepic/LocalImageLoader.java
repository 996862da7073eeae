/*
 * Decodes downsampled thumbnails of local image files on AsyncTask's shared thread pool and
 * delivers each result on the main thread. Bitmaps are kept in a static LruCache shared by every
 * loader instance, keyed by path plus modification time. A cache hit calls back synchronously on
 * the calling thread.
 */
package com.soldedor.fm086.selecepic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;

/**
 * 在后台线程解码本地图片的缩略图，解码完成后在主线程回调
 */
public class LocalImageLoader {
	/** 解码过的缩略图，按路径和修改时间缓存，最多占可用内存的八分之一 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Entries are weighed in bytes, so the limit is a memory budget, not an entry count;
			// e.g. a 64 MB heap allows 8 MB of thumbnails.
			return value.getByteCount();
		}
	};

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** 缩略图的目标边长（像素）：屏幕宽度的三分之一 */
	private final int thumbSize;

	public LocalImageLoader(Context context) {
		// e.g. a 1080 px wide screen gives 360; Math.max keeps the value at least 1.
		thumbSize = Math.max(1, context.getResources().getDisplayMetrics().widthPixels / 3);
	}

	/**
	 * 加载 localPath 的缩略图，完成后在主线程调用 callback.onImageLoaded(view, bitmap)；
	 * 已缓存的直接回调
	 */
	public void loadImage(final ImageView view, final ImageCallback callback, final String localPath) {
		// 同名文件被覆盖后修改时间会变，不会用到旧图
		final String key = localPath + "@" + new File(localPath).lastModified();
		Bitmap cached = cache.get(key);
		if (cached != null) {
			callback.onImageLoaded(view, cached);
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decodeThumbnail(localPath);
				// Failed decodes are not cached, so a later call retries; the callback still runs
				// with null.
				if (bitmap != null) {
					cache.put(key, bitmap);
				}
				// Posting to the main looper lets callbacks touch views.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onImageLoaded(view, bitmap);
					}
				});
			}
		});
	}

	/** 按 2 的幂缩小解码，使短边不小于 thumbSize */
	private Bitmap decodeThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions into options and returns no bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		int shortSide = Math.min(options.outWidth, options.outHeight);
		// e.g. 4000x3000 with thumbSize 360: 3000/2, /4 and /8 (375) are all at least 360, /16
		// (187) is not, so the sample size is 8 and the result is 500x375. An undecodable file
		// reports -1 sizes, and the loop does not run.
		while (shortSide / (sampleSize * 2) >= thumbSize) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
