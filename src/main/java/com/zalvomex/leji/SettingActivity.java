package com.zalvomex.leji;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * The app settings screen: for now it shows the app's version.
 */
public class SettingActivity extends BaseActivity {

    private Toolbar mToolbar;

    private void initToolBar(String title) {
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleTextView = (TextView) findViewById(R.id.tool_bar_title);
        titleTextView.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initToolBar(getString(R.string.local_personal_setting));
        TextView versionTextView = (TextView) findViewById(R.id.setting_version);
        versionTextView.setText(BuildConfig.VERSION_NAME);
    }
}
