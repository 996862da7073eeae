/*
 * Vertical picker that draws adapter text in rows of itemHeight around a highlighted centre band.
 * A GestureDetector handles touches: drags call doScroll directly, flings start the Scroller, and
 * computeScroll turns scroller progress into further doScroll calls. doScroll keeps
 * scrollingOffset within about half a row by moving currentItem. When motion stops, justify
 * animates the remaining offset back to zero. Every change of currentItem goes through
 * setCurrentItem, which clamps the index and notifies listeners.
 */
package com.soldedor.fm086.three;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择控件：上下拖动、快速滑动或点击上下的条目来改变当前项，
 * 当前项改变时通知 OnWheelChangedListener
 */
public class WheelView extends View {
	/** 当前项的文字颜色 */
	private static final int CURRENT_TEXT_COLOR = 0xFF222222;
	/** 中间选中条的底色和分隔线颜色 */
	private static final int CENTER_BAND_COLOR = 0xFFEDEDED;
	private static final int CENTER_LINE_COLOR = 0xFFC8C8C8;
	/** 回弹动画时长（毫秒） */
	private static final int JUSTIFY_DURATION = 200;

	private WheelAdapter adapter;
	/**
	 * Index into the adapter, held within 0..count-1 by setCurrentItem.
	 */
	private int currentItem = 0;
	/**
	 * Rows that the measured height is sized for; onDraw also draws one extra row on each side so
	 * rows that are partly scrolled in are visible.
	 */
	private int visibleItems = 5;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	/**
	 * 2.4 times the text size; e.g. 16sp at a scale of 2 gives 32 px text and 76 px rows.
	 */
	private int itemHeight;

	/** 当前项相对中间位置的偏移（像素，向下为正） */
	private int scrollingOffset;
	/**
	 * Last Scroller y seen, so computeScroll applies only the change since the previous frame. It
	 * is reset to 0 before each fling and justify, because both start at y 0.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setTextSize(textSize * 1.1f);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setFakeBoldText(true);
		currentPaint.setColor(CURRENT_TEXT_COLOR);
		itemHeight = (int) (textSize * 2.4f);

		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling or snap in progress so the finger takes over.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous position minus the current one, so negating it makes a
				// downward drag a positive offset.
				doScroll(Math.round(-distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The fling starts at 0 with very wide bounds; doScroll stops it when it reaches
				// either end.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// 点击中间以上或以下的条目，就移到那一项
				int rows = Math.round((e.getY() - getHeight() / 2f - scrollingOffset) / itemHeight);
				if (rows != 0) {
					// The offset is dropped because the jump places the new item exactly at the
					// centre.
					scrollingOffset = 0;
					setCurrentItem(currentItem + rows);
				}
				return true;
			}
		});
	}

	/** 设置可见的条目数 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		// The measured height depends on visibleItems, so a new layout pass is needed.
		requestLayout();
		invalidate();
	}

	/** 设置适配器，当前项回到第 0 项（有变化时通知监听） */
	public void setViewAdapter(WheelAdapter viewAdapter) {
		adapter = viewAdapter;
		// Stops any motion and clears the offset so the new data starts centred on item 0.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		int old = currentItem;
		currentItem = 0;
		requestLayout();
		invalidate();
		if (old != 0) {
			notifyChangingListeners(old, 0);
		}
	}

	/** 设置当前项（超出范围取最近的一项；没有适配器时忽略） */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Clamps the index, e.g. 12 with 10 items becomes 9; an unchanged index returns without
		// notifying.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		notifyChangingListeners(old, index);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		// Iterates over a copy, so a listener can add listeners during its callback without a
		// ConcurrentModificationException.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	/**
	 * 按手指移动的距离滚动：偏移超过半项时换到相邻的项，到两端时停住
	 */
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Whole rows covered by the offset, rounded, so more than half a row switches item. e.g.
		// offset 40 with itemHeight 76 rounds to 1, and the offset becomes -36 relative to the new
		// item.
		int itemsToScroll = Math.round((float) scrollingOffset / itemHeight);
		// A positive (downward) offset brings earlier items to the centre, hence the subtraction.
		int pos = currentItem - itemsToScroll;
		// Past either end only the rows that exist are consumed, e.g. with currentItem 1 and 3
		// rows wanted, the wheel moves only 1.
		if (pos < 0) {
			itemsToScroll = currentItem;
			pos = 0;
		} else if (pos >= count) {
			itemsToScroll = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= itemsToScroll * itemHeight;
		// The first item cannot be pulled further down and the last cannot be pulled further up,
		// so the offset is zeroed and any fling is stopped.
		if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		setCurrentItem(pos);
		invalidate();
	}

	/** 让当前项回到正中 */
	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			// Animates from 0 to -scrollingOffset; computeScroll feeds each step into doScroll
			// until the offset reaches 0.
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// Called while drawing; each step passes the delta since lastScrollY to doScroll.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// When a fling ends, justify snaps to the nearest row. When a justify ends, the offset
			// is already 0 and justify does nothing.
			if (scroller.isFinished()) {
				justify();
			} else {
				invalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an adapter, or when disabled, touches are still consumed but have no effect.
		if (adapter == null || !isEnabled()) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Stops a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// On release, snap only if no fling is running; a running fling snaps when it finishes in
		// computeScroll.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxTextWidth = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				// Measured with the larger bold paint so the centre item always fits.
				maxTextWidth = Math.max(maxTextWidth, (int) currentPaint.measureText(adapter.getItemText(i).toString()));
			}
		}
		// One itemHeight is added as horizontal margin beside the widest text.
		int width = maxTextWidth + itemHeight + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		int top = centerY - itemHeight / 2;
		// 中间选中条
		bandPaint.setColor(CENTER_BAND_COLOR);
		canvas.drawRect(0, top, getWidth(), top + itemHeight, bandPaint);
		bandPaint.setColor(CENTER_LINE_COLOR);
		canvas.drawLine(0, top, getWidth(), top, bandPaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, bandPaint);
		if (adapter == null) {
			return;
		}
		textPaint.setColor(adapter.getTextColor());
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		// One row beyond half the visible count on each side; e.g. 5 visible rows draw i from -3
		// to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			Paint paint = i == 0 ? currentPaint : textPaint;
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Subtracting the mean of ascent and descent centres the text vertically on its row.
			float baseline = centerY + i * itemHeight + scrollingOffset - (fm.ascent + fm.descent) / 2;
			canvas.drawText(adapter.getItemText(index).toString(), centerX, baseline, paint);
		}
	}
}
