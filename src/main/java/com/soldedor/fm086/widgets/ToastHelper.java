/*
 * Shows a short toast through the application Context held in BaseApplication.instance, so callers
 * need no Activity.
 */
package com.soldedor.fm086.widgets;

import android.widget.Toast;

import com.soldedor.fm086.base.BaseApplication;

/**
 * 用应用的 Context 弹出短提示。
 */
public class ToastHelper {

    public static void showToast(String text) {
        Toast.makeText(BaseApplication.instance, text, Toast.LENGTH_SHORT).show();
    }
}
