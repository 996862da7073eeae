/*
 * Shrinks a local image for upload. It decodes with a power-of-two sample size until the longer
 * side is at most 800 px, then writes a JPEG at quality 80 named name.jpg in the app cache
 * directory. Reusing a name overwrites the earlier file. A decode or write failure returns the
 * source file instead.
 */
package com.soldedor.fm086.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片。
 */
public class BitmapUtil {

    /** 长边不超过该值（像素）。 */
    private static final int MAX_SIDE = 800;

    /**
     * 按比例缩小 srcPath 的图片，存成缓存目录下的 name.jpg 并返回该文件；
     * 图片无法解码时返回原文件。
     */
    public static File getCompressedBitmapFile(Context context, String srcPath, String name) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        int sample = 1;
        // e.g. 3264x2448: 3264/2 = 1632 and /4 = 816 are over 800, /8 = 408 is not, so sample is
        // 8. An unreadable file reports -1 bounds and keeps sample 1.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // Fresh options, so the real decode does not inherit inJustDecodeBounds.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        if (bitmap == null) {
            return new File(srcPath);
        }
        File out = new File(context.getCacheDir(), name + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (IOException e) {
            return new File(srcPath);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
