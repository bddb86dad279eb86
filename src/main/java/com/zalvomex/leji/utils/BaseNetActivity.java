/*
 * Base activity that keeps four views in step so that one of them shows at a time: loading,
 * network error, the page's own data, or no data. onCreate asks for the loading state before any
 * view has been looked up here, so a subclass must call setDataView after setting its layout; that
 * call finds the views by id and shows loading again. After that, the subclass reports each load
 * outcome through switchView. Tapping the error view shows loading and calls the subclass's
 * refresh callback. Resume, pause and app start are also reported to Umeng analytics and push.
 */
package com.zalvomex.leji.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalvomex.leji.BaseActivity;
import com.zalvomex.leji.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * activity基类
 */
public class BaseNetActivity extends BaseActivity{

	private View mNodataView;
	private View mLoadingView;
	public View mNetworkView;

	public View mDataView;

	private Button mNetworkButton;
	
	 public interface INetWorkRefresh{
		 public void netWorkFresh();
	 }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switchView(UIConstValue.SHOW_LOADING);
		// Tells the Umeng push agent that the app started, once for each activity built on this
		// base.
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng analytics sees when this screen enters
		// and leaves the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Looks up the loading, error and no-data views in the current layout, so the layout must
	 * already be set and must contain the error view and its error_button; dataView is the
	 * caller's own content view.
	 */
	public void setDataView(View dataView, final INetWorkRefresh iNetWorkRefresh){
		mLoadingView = findViewById(R.id.loading_container);
		mNetworkView = findViewById(R.id.themecenter_loading_error_view);
		mDataView = dataView;
		// A tap anywhere on the error view retries: loading shows first, then the subclass reloads
		// and must later call switchView with SHOW_CONTENT, SHOW_NETWORK_FAIL or SHOW_NO_DATA.
		mNetworkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchView(UIConstValue.SHOW_LOADING);
				iNetWorkRefresh.netWorkFresh();
			}
		});
		
		mNodataView = findViewById(R.id.nodata_container);
		mNetworkButton = (Button)mNetworkView.findViewById(R.id.error_button);
        mNetworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system Wi-Fi settings; FLAG_ACTIVITY_NEW_TASK starts that screen in
                // its own task.
                Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
		
		// Hides the data view until the caller reports a result.
		switchView(UIConstValue.SHOW_LOADING);
	}

	/**
	 * Each state it handles makes one view VISIBLE and the other three GONE; views still null are
	 * skipped, so calling it before setDataView does nothing. For example, SHOW_NETWORK_FAIL (3)
	 * shows only the error view and hides the loading, data and no-data views.
	 */
	public void switchView(int showContent) {

		switch (showContent) {
			case UIConstValue.SHOW_LOADING:
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
				if (mNetworkView != null) {
					mNetworkView.setVisibility(View.GONE);
				}
				if (mDataView != null) {
					mDataView.setVisibility(View.GONE);
				}
				if (mNodataView != null) {
					mNodataView.setVisibility(View.GONE);
				}
				break;
	
			case UIConstValue.SHOW_CONTENT:
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}
				if (mNetworkView != null) {
					mNetworkView.setVisibility(View.GONE);
				}
				if (mDataView != null) {
					mDataView.setVisibility(View.VISIBLE);
				}
				if (mNodataView != null) {
					mNodataView.setVisibility(View.GONE);
				}
				break;
	
			case UIConstValue.SHOW_NETWORK_FAIL:
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}
				if (mNetworkView != null) {
					mNetworkView.setVisibility(View.VISIBLE);
				}
				if (mDataView != null) {
					mDataView.setVisibility(View.GONE);
				}
				if (mNodataView != null) {
					mNodataView.setVisibility(View.GONE);
				}
				break;
			// States 4 to 9 leave every view as it is, and so does any value not listed.
			case UIConstValue.SHOW_NO_CONTENT:
				break;
			case UIConstValue.PAGINATION_SUCCEED:
				break;
			case UIConstValue.PAGINATION_FAILED:
				break;
			case UIConstValue.PAGINATION_END:
				break;
			case UIConstValue.SHOW_NO_LOGIN:
				break;
			case UIConstValue.SHOW_NO_CONCERN:
				break;
			// SHOW_NO_DATA (10) shows only the no-data container.
			case UIConstValue.SHOW_NO_DATA:
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}
				if (mNetworkView != null) {
					mNetworkView.setVisibility(View.GONE);
				}
				if (mDataView != null) {
					mDataView.setVisibility(View.GONE);
				}
				if (mNodataView != null) {
					mNodataView.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

}
