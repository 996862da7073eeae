/*
 * Shows a prize-draw prompt. Open goes to the draw screen and closes this one when
 * BaseApplication.loggedIn is set; otherwise it opens login and keeps this screen underneath.
 * Close just finishes. The back key also records in the "nccdTJ" preferences that the prompt was
 * shown.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.soldedor.fm086.base.BaseApplication;

/**
 * 抽奖
 */
public class ChoujiangActivity extends Activity {
    private ImageView closeButton;
    private ImageView openButton;

    /**
     * Writes true under the key "nccdTJ" in the preferences file of the same name. commit writes
     * synchronously before returning.
     */
    public static void markPrizeShown() {
        SharedPreferences prefs = BaseApplication.instance.getSharedPreferences("nccdTJ", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("nccdTJ", true);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choujiang);
        closeButton = (ImageView) findViewById(R.id.close);
        openButton = (ImageView) findViewById(R.id.open);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BaseApplication.loggedIn) {
                    startActivity(new Intent(ChoujiangActivity.this, GoChoujiangActivity.class));
                    finish();
                } else {
                    // This activity is not finished here, so returning from login shows the prompt
                    // again.
                    startActivity(new Intent(ChoujiangActivity.this, LoginActivity.class));
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key records the flag; the close button finishes without it. The event is
        // then still passed to super for default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            markPrizeShown();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
