package com.elnovik;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * AppCompat base of the browser and feedback screens: an action bar with Up and a title.
 */
public class ActionBarFragmentActivity extends AppCompatActivity {

    public void setupActionBarWebView() {
        setUpActionBar(R.string.app_name);
    }

    public void setUpActionBarFeedback() {
        setUpActionBar(R.string.title_feedback);
    }

    private void setUpActionBar(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(titleId);
    }
}
