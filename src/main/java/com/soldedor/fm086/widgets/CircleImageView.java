/*
 * Draws a white ring over the circular image that RoundImageView clips. The ring is painted after
 * super.onDraw has restored the canvas, so the clip does not cut it.
 */
package com.soldedor.fm086.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 带白色描边的圆形头像。
 */
public class CircleImageView extends RoundImageView {

    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.WHITE);
        // Two density-independent pixels, e.g. 4 px on a density-2 screen.
        border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke lies outside the path, so subtracting the stroke width keeps the ring in
        // bounds; e.g. a 100 px view with a 4 px stroke gives r = 48 and an outer edge at 50.
        float r = (Math.min(getWidth(), getHeight()) - border.getStrokeWidth()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, border);
    }
}
