package com.zalvomex.leji;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Base of the app's screens: each one sets its own Toolbar as the support action bar.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Sets the layout's tool_bar as the action bar, with the title in tool_bar_title and an up
     * arrow that closes the screen.
     */
    protected void setUpToolBar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tool_bar_title)).setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
