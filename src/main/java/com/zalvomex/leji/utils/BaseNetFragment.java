/*
 * Fragment counterpart of the base activity's view switching: setDataView finds the loading, error
 * and no-data views under the rootView passed in, and switchView then shows one of them or the
 * data view for each reported state. The error view may be missing here; without it, no retry or
 * Wi-Fi handlers are set up and switchView just skips it. Unlike the activity, nothing switches to
 * loading in onCreate and no analytics calls are made, so loading first shows when setDataView
 * runs. Steps of the network-failure state are logged through LogUtils.
 */
package com.zalvomex.leji.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.zalvomex.leji.R;

/**
 * fragment基类
 */
public class BaseNetFragment extends Fragment{

	/**
	 * Tag for the LogUtils.d calls in switchView.
	 */
	private final String TAG = "BaseNetFragment";
	private View mNodataView;
	private View mLoadingView;
	public View mNetworkView;
	public View mDataView;

	private Button mNetworkButton;
	
	 public interface INetWorkRefresh{
		 public void netWorkFresh();
	 }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Call once rootView has been inflated, since every lookup searches inside it; dataView is the
	 * fragment's own content view.
	 */
	public void setDataView(View rootView, View dataView, final INetWorkRefresh iNetWorkRefresh){
		mLoadingView = rootView.findViewById(R.id.loading_container);
		mNetworkView = rootView.findViewById(R.id.themecenter_loading_error_view);
		mNodataView = rootView.findViewById(R.id.nodata_container);
		mDataView = dataView;
		// If the error view is present, it must contain error_button, which is cast and given a
		// listener without a check.
		if(mNetworkView != null){
			mNetworkView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retry shows loading, then the fragment's callback reloads and must report
					// the result through switchView.
					switchView(UIConstValue.SHOW_LOADING);
					iNetWorkRefresh.netWorkFresh();
				}
			});
			
			mNetworkButton = (Button)mNetworkView.findViewById(R.id.error_button);
	        mNetworkButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
	                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                // Fragment.startActivity needs the fragment attached to an activity when the
	                // button is tapped.
	                startActivity(i);
	            }
	        });
		
		}
		
		
		// Ends in the loading state, hiding the data view until a result is reported.
		switchView(UIConstValue.SHOW_LOADING);
	}

	/**
	 * Each state it handles leaves one view VISIBLE and the rest GONE; null views are skipped. For
	 * example, SHOW_CONTENT (2) shows only dataView.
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
					// These log lines appear only when ConstantUtils.ISDEBUG is true, since
					// LogUtils checks it.
					LogUtils.d(TAG, "SHOW_NETWORK_FAIL11");
					mLoadingView.setVisibility(View.GONE);
				}
				if (mNetworkView != null) {
					LogUtils.d(TAG, "SHOW_NETWORK_FAIL2");
					mNetworkView.setVisibility(View.VISIBLE);
				}
				if (mDataView != null) {
					LogUtils.d(TAG, "SHOW_NETWORK_FAIL3");
					mDataView.setVisibility(View.GONE);
				}
				if (mNodataView != null) {
					LogUtils.d(TAG, "SHOW_NETWORK_FAIL4");
					mNodataView.setVisibility(View.GONE);
				}
				break;
			// States 4 to 9, and any unlisted value, change no visibility.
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
