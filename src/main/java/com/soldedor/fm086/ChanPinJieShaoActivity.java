/*
 * Shows a static product-introduction page with a fixed title, and its back image simply finishes
 * the activity.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ChanPinJieShaoActivity extends Activity {
    private TextView titleView;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chan_pin_jie_shao);
        // Extends Activity directly rather than BaseActivity, so it looks up its own title and
        // back views in its layout.
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back_button);
        titleView.setText("产品介绍");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
