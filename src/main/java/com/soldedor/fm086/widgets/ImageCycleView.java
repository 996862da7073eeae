/*
 * Stacks one full-size ImageView per advertisement and shows one at a time, advancing every
 * INTERVAL ms through a Runnable that reposts itself on a main-looper Handler. setData rebuilds
 * the children and restarts the cycle. Attaching starts the cycle and detaching cancels it, and it
 * only runs with more than one image.
 */
package com.soldedor.fm086.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soldedor.fm086.beans.GetAdvertising;

import java.util.List;

/**
 * 广告轮播：每条广告一张图，依次自动切换；点击图片回调 onItemClick。
 * 离开窗口时停止轮播，重新附着时继续。
 */
public class ImageCycleView extends FrameLayout {

    /** 切换间隔（毫秒）。 */
    private static final long INTERVAL = 4000;

    /**
     * Bound to the main looper, so the Runnable changes views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int current;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Wraps to the first image: with 3 children and current 2, (2 + 1) % 3 = 0. startCycle
            // only posts with more than one child, so the modulo never sees zero.
            show((current + 1) % getChildCount());
            handler.postDelayed(this, INTERVAL);
        }
    };

    public ImageCycleView(Context context) {
        super(context);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 换成 list 里的广告，图片由 listener.loadImage 加载。 */
    public void setData(List<GetAdvertising> list, final BannerListener listener) {
        // Cancels any pending switch first, so it cannot run against the children being replaced.
        handler.removeCallbacks(next);
        removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // Each click handler keeps its own index.
            final int position = i;
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, v);
                }
            });
            addView(iv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.loadImage(list.get(i).getImage(), iv);
        }
        // With an empty list there is nothing to show, and no cycle starts.
        show(0);
        startCycle();
    }

    private void show(int index) {
        current = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
    }

    private void startCycle() {
        handler.removeCallbacks(next);
        // Nothing is posted while the view is detached; onAttachedToWindow calls this again to
        // resume.
        if (getChildCount() > 1 && isAttachedToWindow()) {
            handler.postDelayed(next, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    /** 轮播图的点击与图片加载回调。 */
    public interface BannerListener {
        void onItemClick(int position, View imv);

        void loadImage(String url, ImageView v);
    }
}
