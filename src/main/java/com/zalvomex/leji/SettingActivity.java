package com.zalvomex.leji;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The app settings screen: for now it shows the app's version.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setUpToolBar(getString(R.string.local_personal_setting));
        TextView versionTextView = (TextView) findViewById(R.id.setting_version);
        versionTextView.setText(BuildConfig.VERSION_NAME);
    }
}
