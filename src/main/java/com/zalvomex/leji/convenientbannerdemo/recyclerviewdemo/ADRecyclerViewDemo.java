/*
 * Activity that can be registered as a SwipeRefreshLayout listener; its refresh callback does
 * nothing.
 */
package com.zalvomex.leji.convenientbannerdemo.recyclerviewdemo;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

public class ADRecyclerViewDemo extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    @Override
    public void onRefresh() {
    }
}
