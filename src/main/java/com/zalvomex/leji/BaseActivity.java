package com.zalvomex.leji;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: each one sets its own Toolbar as the support action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
