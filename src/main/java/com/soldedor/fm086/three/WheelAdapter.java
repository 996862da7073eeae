/*
 * Base for the text a WheelView draws: subclasses supply the item count and each item's text. The
 * wheel reads getTextColor when painting every row except the centre one, which has its own fixed
 * colour.
 */
package com.soldedor.fm086.three;

import android.content.Context;

/**
 * 滚轮的文字适配器：提供条目数、每项文字和文字颜色
 */
public abstract class WheelAdapter {
	/** 默认文字颜色 */
	public static final int DEFAULT_TEXT_COLOR = 0xFF585858;

	protected Context context;
	private int textColor = DEFAULT_TEXT_COLOR;

	protected WheelAdapter(Context context) {
		this.context = context;
	}

	/** 条目数 */
	public abstract int getItemsCount();

	/** 第 index 项显示的文字 */
	public abstract CharSequence getItemText(int index);

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
}
