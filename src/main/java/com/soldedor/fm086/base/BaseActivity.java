/*
 * Base for screens with the shared title bar. initViews looks up the title and routes back-button
 * taps to onClick, which finishes the activity.
 */
package com.soldedor.fm086.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soldedor.fm086.R;

/**
 * Screens with the shared title bar (R.id.title, R.id.back_button). onCreate calls no hook: each
 * screen calls the ones it needs after setContentView.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    public static final String TAG = "BaseActivity";

    protected TextView titleView;
    protected TextView titleText;

    /** Finds the title and lets the back button close the screen. */
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        // titleText is the same view as titleView, so either name refers to the title.
        titleText = titleView;
        View back = findViewById(R.id.back_button);
        // Layouts without a back button are allowed; they simply get no listener.
        if (back != null) {
            back.setOnClickListener(this);
        }
    }

    /**
     * initView, setupUi and setupTitleAndBack all just call initViews. The other hooks are empty,
     * so overriding them has no effect unless the subclass calls them itself.
     */
    protected void initView() {
        initViews();
    }

    protected void setupUi() {
        initViews();
    }

    protected void setupViews() {
    }

    protected void initListeners() {
    }

    protected void bindListeners() {
    }

    protected void initData() {
    }

    protected void setupTitleAndBack() {
        initViews();
    }

    /**
     * Subclasses that override this pass the ids they do not handle to super, so back keeps
     * working.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            finish();
        }
    }

    protected void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
