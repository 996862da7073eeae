package com.soldedor.fm086.three;

/**
 * 滚轮当前项改变的监听
 */
public interface OnWheelChangedListener {
	/**
	 * 当前项改变时回调（拖动、点击或 setCurrentItem 都会触发）
	 *
	 * @param wheel 发生改变的滚轮
	 * @param oldValue 原来的位置
	 * @param newValue 新的位置
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
