/*
 * Adapts a plain array to WheelAdapter: the count is the array length and each item's text is its
 * toString(), with a null element shown as an empty string.
 */
package com.soldedor.fm086.three;

import android.content.Context;

/**
 * 以数组为数据的滚轮适配器，显示每项的 toString()
 */
public class ArrayWheelAdapter<T> extends WheelAdapter {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		T item = items[index];
		return item == null ? "" : item.toString();
	}
}
