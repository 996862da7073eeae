/*
 * Shows the activity_ju_bao layout and sets its title view to 举报信息. It has no other behaviour.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class JuBaoActivity extends Activity {
    private TextView titleView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ju_bao);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("举报信息");
    }
}
