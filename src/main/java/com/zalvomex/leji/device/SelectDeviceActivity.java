/*
 * Shows a paged list of devices fetched from the server and lets the user add one, either by
 * tapping a row or by scanning a code. onCreate wires the pull-to-refresh list: pulling down calls
 * loadFirst and pulling up calls loadMore. Both post the same list request and share mCurrentPage
 * and mDataList, which MyAdapter reads on every call. A row tap goes straight to addDevice with
 * the row's hardware code, while a scan result reaches onActivityResult and goes through loadInfo
 * first, which calls addDevice with the code from its reply. mProgressDialog is created lazily and
 * shared by both paths; a successful add sets result 1001 and finishes the activity after a
 * one-second delay.
 */
package com.zalvomex.leji.device;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvomex.leji.AppData;
import com.zalvomex.leji.R;
import com.zalvomex.leji.model.DeviceInfoItem;
import com.zalvomex.leji.model.MyDeviceListItem;
import com.zalvomex.leji.utils.BaseNetActivity;
import com.zalvomex.leji.utils.ConstantUtils;
import com.zalvomex.leji.utils.LogUtils;
import com.zalvomex.leji.utils.OnlineUtils;
import com.zalvomex.leji.utils.UIConstValue;
import com.zalvomex.leji.volley.GsonRequest;
import com.zalvomex.leji.volley.RequestManager;
import com.zalvomex.leji.widget.CustomProgress;
import com.liang.scancode.CommonScanActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import volley.Response;
import volley.VolleyError;

public class SelectDeviceActivity extends BaseNetActivity {
    /**
     * Log tag, used only by onActivityResult to log the parsed hardware code.
     */
    private final String TAG = "SelectDeviceActivity";

	private LayoutInflater mInflater;
	
  	/** Toolbar stuff */
    private Toolbar mToolbar;
    
    /**
     * Loaded once and passed to every row's image request, as both the loading image and the error
     * image.
     */
    private Drawable mDefaultDrawable;
    
    private PullToRefreshListView mPullRefreshListView;
    
	/**
	 * Next page number to ask for. It is static, so all instances of this activity share it;
	 * loadFirst resets it to 1 and each accepted page adds one.
	 */
	private static int mCurrentPage;
	/**
	 * Sent as the "size" parameter of both list requests, so each page asks for up to ten rows.
	 */
	private static final String REQUEST_SIZE = "10";//default 10
	/**
	 * Rows shown by MyAdapter. loadFirst replaces the whole list and loadMore appends to it; the
	 * field stays null until a page is accepted.
	 */
	private ArrayList<MyDeviceListItem> mDataList;
	private MyAdapter mAdapter;
	
	/**
	 * Created on the activity's main thread, so the delayed runnables that close the dialog run on
	 * that thread and can touch views.
	 */
	private Handler mHandler = new Handler() {};
    private CustomProgress mProgressDialog;
    
    /**
     * Set only when loadInfo gets a successful reply; its hardwareCode is then passed to
     * addDevice.
     */
    private DeviceInfoItem mDeviceInfoItem;

    /**
     *  init ToolBar
     */
    private void initToolBar(String title) {      
        // The toolbar's own title is cleared so that only the custom title TextView shows text.
        mToolbar = (Toolbar)findViewById(R.id.tool_bar);
        mToolbar.setTitle(""); 
         
        TextView textView = (TextView) findViewById(R.id.tool_bar_title);
        textView.setText(title);
        
        View rightScanButton = findViewById(R.id.tool_bar_rightButton_Button);
        rightScanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转扫一扫界面
				Intent intent = new Intent(SelectDeviceActivity.this, CommonScanActivity.class);
                // The scanner is started with request code 1001, but onActivityResult checks only
                // the result code, 1002, not this request code.
                intent.putExtra("ScanMode", 0x0300);
                startActivityForResult(intent, 1001);
			}
		});
    }
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_device);

		mInflater = LayoutInflater.from(this);
        
        //init tool bar
        initToolBar(getResources().getString(R.string.select_device));
        
        // One drawable reused for all rows instead of loading it again in each getView call.
        mDefaultDrawable = getResources().getDrawable(R.drawable.view_rectangle_bg);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// OnRefreshListener2 gives separate callbacks: pulling down restarts at page 1, pulling up
		// fetches the page in mCurrentPage.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Formats the current time as an abbreviated date and time and shows it as the
				// "last updated" label in the loading header.
				String label = DateUtils
						.formatDateTime(SelectDeviceActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadFirst();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils
						.formatDateTime(SelectDeviceActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadMore();
			}
		});
		// Reaching the last visible row loads nothing; only a pull-up gesture fetches more pages.
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });
		/**************************************************************************************************/
		/* 需要对网络链接恢复做特殊处理                         **/
		/**************************************************************************************************/
		setDataView(mPullRefreshListView, new INetWorkRefresh() {
            // Called by the base class through the listener passed to setDataView; it reloads from
            // page 1.
            @Override
            public void netWorkFresh() {
            	loadFirst();
            }
        });
		// The context menu is registered on the inner ListView, not on the pull-to-refresh
		// wrapper.
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// Loads the first page at startup without waiting for a pull gesture.
		loadFirst();
	}
	
	/**
	 * MyAdapter reads mDataList at each call. Appending rows and calling notifyDataSetChanged
	 * therefore shows them without building a new adapter.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// This must not run while mDataList is null. Every place that sets this adapter
			// assigns mDataList first.
			return mDataList.size();
		}
		@Override
		public Object getItem(int position) {
			// getView reads rows straight from mDataList by position, so this class never calls
			// getItem or getItemId.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The ViewHolder is kept in the view's tag, so findViewById runs only when a row is
			// first inflated, not when a view is recycled.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mydevice_list_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.headImageView = (ImageView) convertView.findViewById(R.id.mydevice_img);
				viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.mydevice_deviceName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final MyDeviceListItem item = mDataList.get(position);
			if (item != null) {
				/* 设置点击事件 */
				setItemClick(convertView,item);
				
				/* 加载用户设备名称 */
				viewHolder.titleTextView.setText(item.name);

				/* 加载设备图片 */
				RequestManager.loadImage(item.snapImage, 
									     RequestManager.getImageListenerWithoutTransition(viewHolder.headImageView,
									    		                                    mDefaultDrawable,
									    		                                    mDefaultDrawable));
			}
			return convertView;
		}
		
	    /**
	     * The listener is set again each time a row is bound, so a recycled view always adds the
	     * item it shows now.
	     */
	    private void setItemClick(View view,final MyDeviceListItem item) {		
	        view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is built on the first tap and reused later by loadInfo and by all
					// addDevice callbacks.
					if (mProgressDialog == null) {
						mProgressDialog = CustomProgress.getDialog(SelectDeviceActivity.this, null, true, null);
					}
					mProgressDialog.show();
					// A row already carries its hardware code, so a tap skips loadInfo and adds
					// the device directly.
					addDevice(item.hardwareCode);
				}
			});
	    }
		
		class ViewHolder {
			ImageView headImageView;
			TextView titleTextView;
		}
	}
	
	/**
	 * Restarts paging at page 1 with the same parameters as loadMore. A successful reply replaces
	 * the list and the adapter.
	 */
	private void loadFirst() {
		mCurrentPage = 1;
		String url = OnlineUtils.URL_OF_DEVICELIST_LIST;
		Map<String, String> params = new HashMap<String, String>();
		// Parameters are the device id, page, size and token; the request's third argument is
		// null.
		params.put("deviceId",ConstantUtils.getDeviceId(AppData.getInstance()));
		params.put("page", String.valueOf(mCurrentPage));
		params.put("size", REQUEST_SIZE);
		params.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());
		GsonRequest<MyDeviceListItem.MyDeviceListRequest> backgroundRequest = new GsonRequest<MyDeviceListItem.MyDeviceListRequest>(
				url, 
				MyDeviceListItem.MyDeviceListRequest.class, 
				null,
				new Response.Listener<MyDeviceListItem.MyDeviceListRequest>() {
					@Override
					public void onResponse(MyDeviceListItem.MyDeviceListRequest response) {
						// A null reply, null data or an empty list shows the no-data view,
						// whatever the result code.
						if (response != null && response.data != null && response.data.size() > 0) {
							switch (response.result) {
							    case 0:
							    	// After page 1 is shown, the counter is 2, ready for loadMore.
							    	// Any other first reply leaves it at 1.
							    	mCurrentPage++;
							    	// The reply's own list becomes mDataList, so later loadMore
							    	// calls append to that list.
							    	mDataList = response.data;
									mAdapter = new MyAdapter();
									mPullRefreshListView.setAdapter(mAdapter);
									break;
								default:
									if (response.msg != null) {
										Toast.makeText(SelectDeviceActivity.this, response.msg, Toast.LENGTH_SHORT).show();
									}
									break;
							}
							// Any non-empty reply selects SHOW_CONTENT, even when the result is
							// non-zero and only a message is shown.
							switchView(UIConstValue.SHOW_CONTENT);
						} else {
							switchView(UIConstValue.SHOW_NO_DATA);
						}
						// The refresh animation ends on every path through this listener, so the
						// list can be pulled again.
						mPullRefreshListView.onRefreshComplete();
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error only the view changes; mDataList and mCurrentPage
						// keep their values.
						switchView(UIConstValue.SHOW_NETWORK_FAIL);
						mPullRefreshListView.onRefreshComplete();
					}
				}, 
				params);
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}
	
	/**
	 * Asks for the page stored in mCurrentPage and does not reset it; loadFirst must already have
	 * moved the counter past page 1.
	 */
	private void loadMore() {
		String url = OnlineUtils.URL_OF_DEVICELIST_LIST;
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceId",ConstantUtils.getDeviceId(AppData.getInstance()));
		params.put("page", String.valueOf(mCurrentPage));
		params.put("size", REQUEST_SIZE);
		params.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());
		
		GsonRequest<MyDeviceListItem.MyDeviceListRequest> backgroundRequest = new GsonRequest<MyDeviceListItem.MyDeviceListRequest>(
				url, 
				MyDeviceListItem.MyDeviceListRequest.class, 
				null,
				new Response.Listener<MyDeviceListItem.MyDeviceListRequest>() {
					@Override
					public void onResponse(MyDeviceListItem.MyDeviceListRequest response) {
						if (response != null && response.data != null && response.data.size() > 0) {
							switch (response.result) {
							    case 0://normal
							    	// The page advances only when its rows are added, so an empty
							    	// or refused page is asked for again by the next pull.
							    	mCurrentPage++;
							    	// Without a first page shown yet, these rows start the list.
							    	if (mDataList == null) {
							    		mDataList = new ArrayList<MyDeviceListItem>();
							    		mAdapter = new MyAdapter();
							    		mPullRefreshListView.setAdapter(mAdapter);
							    	}
							    	mDataList.addAll(response.data);
									// Tells the list view that rows were appended, so it redraws
									// with the longer list.
									mAdapter.notifyDataSetChanged();
									break;
								default:
									if (response.msg != null) {
										Toast.makeText(SelectDeviceActivity.this, response.msg, Toast.LENGTH_SHORT).show();
									}
									break;
							}
							switchView(UIConstValue.SHOW_CONTENT);
						} else {
							// A null or empty reply is taken as the end of the list, and
							// mCurrentPage is not advanced.
							switchView(UIConstValue.PAGINATION_END);
						}
						mPullRefreshListView.onRefreshComplete();
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						switchView(UIConstValue.SHOW_NETWORK_FAIL);
						mPullRefreshListView.onRefreshComplete();
					}
				}, 
				params);
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}
	
	/**
	 * Used for scan results. It looks the device up by the scanned code, then adds it using the
	 * hardwareCode from the reply.
	 */
	private void loadInfo(String hardwarecode) {
		// Uses the same lazily created dialog as a row tap, so both paths show one dialog.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.getDialog(SelectDeviceActivity.this, null, true, null);
		}
		mProgressDialog.show();
		
		String url = OnlineUtils.URL_OF_DEVICEINFO;
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceId",ConstantUtils.getDeviceId(AppData.getInstance()));
		params.put("hardwareCode",hardwarecode);
		params.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());
		GsonRequest<DeviceInfoItem.DeviceInfoItemRequest> backgroundRequest = new GsonRequest<DeviceInfoItem.DeviceInfoItemRequest>(
				url, 
				DeviceInfoItem.DeviceInfoItemRequest.class, 
				null,
				new Response.Listener<DeviceInfoItem.DeviceInfoItemRequest>() {
					@Override
					public void onResponse(DeviceInfoItem.DeviceInfoItemRequest response) {
						// Unlike the list requests, this reply needs only non-null data; it has no
						// emptiness check.
						if (response != null && response.data != null) {
						    switch (response.result) {
							    case 0:
							    	mDeviceInfoItem = response.data;
							    	// The dialog stays open here; the addDevice callbacks close
							    	// it.
							    	addDevice(mDeviceInfoItem.hardwareCode);
									break;
								default:
									if (response.msg != null) {
										Toast.makeText(SelectDeviceActivity.this, response.msg, Toast.LENGTH_SHORT).show();
									}
									// On a non-zero result the server message is toasted and the
									// dialog closes at once, with no delay.
									if (mProgressDialog != null && mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									break;
							}
						} else {
							if (mProgressDialog != null) {
								// A reply without data shows the failure text in the dialog and
								// closes it 1000 ms later.
								mProgressDialog.setSuccess(R.drawable.yami_ok_icon, R.string.add_device_faile);
							}
							mHandler.postDelayed(new Runnable() {
				                public void run() {
				                	if (mProgressDialog != null && mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
				                }
				            }, 1000);
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mProgressDialog != null) {
							mProgressDialog.setSuccess(R.drawable.yami_ok_icon, R.string.add_device_faile);
						}
						mHandler.postDelayed(new Runnable() {
			                public void run() {
			                	if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
			                }
			            }, 1000);
					}
				}, 
				params);
		// This request is passed the activity as the second argument, while the list requests pass
		// the AppData instance.
		RequestManager.addRequest(backgroundRequest, this);
	}
	
	/**
	 * Sends the add request. Result 0 shows the success text, then after 1000 ms closes the
	 * dialog, sets result 1001 and finishes.
	 */
	private void addDevice(String hardwarecode) {
		String url = OnlineUtils.URL_OF_ADD_DEVICE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceId",ConstantUtils.getDeviceId(AppData.getInstance()));
		params.put("hardwareCode",hardwarecode);
		params.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());
		GsonRequest<DeviceInfoItem.DeviceInfoItemRequest> backgroundRequest = new GsonRequest<DeviceInfoItem.DeviceInfoItemRequest>(
				url, 
				DeviceInfoItem.DeviceInfoItemRequest.class, 
				null,
				new Response.Listener<DeviceInfoItem.DeviceInfoItemRequest>() {
					@Override
					public void onResponse(DeviceInfoItem.DeviceInfoItemRequest response) {
						if (response != null) {
						    switch (response.result) {
							    case 0:
							    	// The success steps run only when the dialog exists. If it is
							    	// null, a result of 0 leaves the activity open with no
							    	// feedback.
							    	if (mProgressDialog != null && mHandler != null) {
							    		mProgressDialog.setSuccess(R.drawable.yami_ok_icon, R.string.add_success);
						            	mHandler.postDelayed(new Runnable() {
						                public void run() {
						                    mProgressDialog.dismiss();
						                    /* 结束当前页面，将刷新设备返回 */
		                                    SelectDeviceActivity.this.setResult(1001);
		    		                        SelectDeviceActivity.this.finish();
						                }
						            }, 1000);
						        }						    	
								break;
							    default:
								if (response.msg != null) {
									Toast.makeText(SelectDeviceActivity.this, response.msg, Toast.LENGTH_SHORT).show();
								}
								// A non-zero result toasts the server message and closes the
								// dialog at once.
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								break;
							}
						} else {
							if (mProgressDialog != null) {
								// A null reply shows the error icon with the failure text, and the
								// dialog closes 1000 ms later.
								mProgressDialog.setSuccess(R.drawable.diloag_error, R.string.add_device_faile);
							}
							mHandler.postDelayed(new Runnable() {
				                public void run() {
				                	if (mProgressDialog != null && mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
				                }
				            }, 1000);
						}	
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mProgressDialog != null) {
							// A network error shows the failure text and closes the dialog 1000 ms
							// later.
							mProgressDialog.setSuccess(R.drawable.yami_ok_icon, R.string.add_device_faile);
						}
						mHandler.postDelayed(new Runnable() {
			                public void run() {
			                	if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
			                }
			            }, 1000);
					}
				}, 
				params);
		RequestManager.addRequest(backgroundRequest, this);
	}
	
	 /**
     * 结果返回处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1002 is handled; any other result, including a cancelled scan, is
        // ignored.
        switch (resultCode) {
		    case 1002:
		    	// With result 1002, the intent and its "zxing_txt_result" extra must be non-null,
		    	// or the indexOf call throws a NullPointerException.
		    	String code = data.getStringExtra("zxing_txt_result");
		    	int index = code.indexOf("productId=");
		    	// Keeps everything after the first "productId=" as the hardware code. For
		    	// "a?productId=AB12" the marker is at 2, so the code starts at 2 + 10 = 12 and is
		    	// "AB12". Without the marker, the whole text is the hardware code.
		    	String hardwarecode = index == -1 ? code : code.substring("productId=".length() + index, code.length());
		    	LogUtils.d(TAG, "onActivityResult code  = " + hardwarecode);
		    	// The scanned code is first resolved by loadInfo, which then calls addDevice with
		    	// the server's hardware code.
		    	loadInfo(hardwarecode);
		    	break;
		    default:
		        break;
        }
    }
	
}
