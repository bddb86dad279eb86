/*
 * Loads the user's device list from the server in pages of ten and shows it in a pull-to-refresh
 * list, where each row opens a detail screen for its device. Pulling down runs loadFirst, which
 * resets the page counter to one, asks for the first page and replaces the list. Pulling up runs
 * loadMore, which asks for the page in mCurrentPage and appends its rows to the same list. Both
 * loaders share mCurrentPage, mDataList and mAdapter, and move the screen between loading,
 * content, empty, end-of-list and network-failure states through switchView. A toolbar button
 * opens device selection, and a returned result code of 1001 reloads from page one.
 */
package com.zalvomex.leji;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvomex.leji.device.DeviceInfoActivity;
import com.zalvomex.leji.device.SelectDeviceActivity;
import com.zalvomex.leji.model.MyDeviceListItem;
import com.zalvomex.leji.utils.BaseNetFragment;
import com.zalvomex.leji.utils.ConstantUtils;
import com.zalvomex.leji.utils.OnlineUtils;
import com.zalvomex.leji.utils.UIConstValue;
import com.zalvomex.leji.volley.GsonRequest;
import com.zalvomex.leji.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import volley.Response;
import volley.VolleyError;

/**
 * A fragment showing the user's devices in a pull-to-refresh list.
 */
public class DeviceListFragment extends BaseNetFragment {

    /**
     * Bundle key under which newInstance stores the column count that onCreate reads back into
     * mColumnCount.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;

    /**
     * Page size sent as the "size" parameter, already a string because every request parameter is
     * a string.
     */
    private static final String REQUEST_SIZE = "10";
    /**
     * Next page to request: loadFirst sets it to 1 and raises it to 2 once the first page is
     * shown, and each pull-up that adds rows raises it by one, so the pages go 1, 2, 3. The field
     * is static, so it is shared by every instance of this fragment.
     */
    private static int mCurrentPage;

    private View mRootView;
    private LayoutInflater mInflater;
    private PullToRefreshListView mPullRefreshListView;

    /**
     * Placeholder drawable passed to the row image loader for both of its drawable arguments.
     */
    private Drawable mDefaultDrawable;

    private MyAdapter mAdapter;
    /**
     * Rows the adapter reads; loadFirst replaces it with the response list and loadMore appends to
     * that same list object.
     */
    private ArrayList<MyDeviceListItem> mDataList;

    private Toolbar mToolbar;
    private ImageButton mToolbarRightButton;

    public DeviceListFragment() {
    }

    /**
     * Clears the toolbar's own title so that only the separate title TextView shows the given
     * text. The right button starts device selection with request code 1, and onActivityResult
     * handles what that screen returns.
     */
    private void initToolBar(String title) {
        mToolbar = (Toolbar) mRootView.findViewById(R.id.tool_bar);
        mToolbar.setTitle("");
        TextView mToolbarTitle = (TextView) mRootView.findViewById(R.id.tool_bar_title);
        mToolbarTitle.setText(title);
        mToolbarRightButton = (ImageButton) mRootView.findViewById(R.id.tool_bar_rightButton);
        mToolbarRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectDeviceActivity.class);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Keeps the column count in the fragment arguments, which Android restores when it recreates
     * the fragment, so onCreate can read it back.
     */
    @SuppressWarnings("unused")
    public static DeviceListFragment newInstance(int columnCount) {
        DeviceListFragment fragment = new DeviceListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments, mColumnCount keeps its default of 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    /**
     * The views are built first because the refresh listeners, setDataView and the first loadFirst
     * call all use mPullRefreshListView and mInflater.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_item_list, container, false);
        mInflater = inflater;
        initToolBar(getResources().getString(R.string.home_tab_device));
        mDefaultDrawable = getResources().getDrawable(R.drawable.view_rectangle_bg);
        mPullRefreshListView = (PullToRefreshListView) mRootView.findViewById(R.id.pull_refresh_list);
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Stamps the pull header with the current date and time in abbreviated
                        // form before the request starts.
                        String label = DateUtils.formatDateTime(
                                getActivity().getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                        // A pull-down always starts over from page one instead of appending.
                        loadFirst();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(
                                getActivity().getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                        // A pull-up requests whatever page mCurrentPage holds at this moment.
                        loadMore();
                    }
                });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        ListView actualListView = mPullRefreshListView.getRefreshableView();

        // Need to use the Actual ListView when registering for Context
        // Menu
        registerForContextMenu(actualListView);

        // Gives the base class the root view and the list, along with a callback that restarts
        // loading from page one.
        setDataView(mRootView, mPullRefreshListView, new INetWorkRefresh() {
            @Override
            public void netWorkFresh() {
                loadFirst();
            }
        });

        // The first page is requested as soon as the view exists, so the list fills without a
        // pull.
        loadFirst();

        return mRootView;
    }

    /**
     * Sends the page-one request and, on success, swaps in a fresh adapter over the response rows.
     * An empty or missing response shows the no-data state and leaves any earlier rows and adapter
     * in place. onRefreshComplete runs on every outcome so that the pull header always closes.
     */
    private void loadFirst() {

        // loading state
        switchView(UIConstValue.SHOW_LOADING);

        // The counter is reset before the request goes out, so a later pull-up sends page 1 again
        // if this request fails or comes back empty.
        mCurrentPage = 1;

        String requestUrl = OnlineUtils.URL_OF_DEVICELIST_USER;

        Map<String, String> params = new HashMap<String, String>();
        // Each request carries this device's id, the page number, the page size and the saved
        // token.
        params.put("deviceId", ConstantUtils.getDeviceId(AppData.getInstance()));
        params.put("page", String.valueOf(mCurrentPage));
        params.put("size", REQUEST_SIZE);
        params.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());

        // The response JSON is parsed into MyDeviceListRequest. The success listener and the error
        // listener both end the pull refresh.
        GsonRequest<MyDeviceListItem.MyDeviceListRequest> backgroundRequest = new GsonRequest<>(requestUrl, MyDeviceListItem.MyDeviceListRequest.class, null,
                new Response.Listener<MyDeviceListItem.MyDeviceListRequest>() {
                    @Override
                    public void onResponse(MyDeviceListItem.MyDeviceListRequest response) {
                        //inital list
                        if (response != null && response.data != null && response.data.size() > 0) {
                            // Only result 0 uses the rows. Any other result shows the server
                            // message, when there is one, as a toast, and the content state is
                            // shown in either case.
                            switch (response.result) {
                                case 0:
                                    // The page advances only when the first page's rows are shown.
                                    // Otherwise the counter stays at 1.
                                    mCurrentPage++;
                                    mDataList = response.data;
                                    mAdapter = new MyAdapter();
                                    mPullRefreshListView.setAdapter(mAdapter);
                                    break;
                                default:
                                    if (response.msg != null)
                                        Toast.makeText(AppData.getInstance(), response.msg, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            // finished state
                            switchView(UIConstValue.SHOW_CONTENT);
                        } else {
                            // empty state
                            switchView(UIConstValue.SHOW_NO_DATA);
                        }

                        // Call onRefreshComplete when the list has been refreshed.
                        mPullRefreshListView.onRefreshComplete();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // network error state
                switchView(UIConstValue.SHOW_NETWORK_FAIL);
                // Call onRefreshComplete when the list has been refreshed.
                mPullRefreshListView.onRefreshComplete();
            }
        }, params);
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }

    /**
     * Appends the page in mCurrentPage to the current rows. For example, after a successful first
     * load it sends page=2, size=10, and ten returned rows bring the list to twenty and the
     * counter to 3.
     */
    private void loadMore() {

        String requestUrl = OnlineUtils.URL_OF_DEVICELIST_USER;

        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", ConstantUtils.getDeviceId(AppData.getInstance()));
        // Unlike loadFirst, this reads the counter without resetting it and shows no loading state
        // first.
        params.put("page", String.valueOf(mCurrentPage));
        params.put("size", REQUEST_SIZE);
        params.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());

        GsonRequest<MyDeviceListItem.MyDeviceListRequest> backgroundRequest = new GsonRequest<>(requestUrl, MyDeviceListItem.MyDeviceListRequest.class, null,
                new Response.Listener<MyDeviceListItem.MyDeviceListRequest>() {
                    @Override
                    public void onResponse(MyDeviceListItem.MyDeviceListRequest response) {
                        // A null or empty response ends in the end-of-list state rather than the
                        // empty state, so rows already shown stay visible.
                        if (response != null && response.data != null && response.data.size() > 0) {
                            //add list
                            switch (response.result) {
                                case 0:
                                    // The page advances only when its rows are added, so an empty
                                    // or refused page is asked for again by the next pull-up.
                                    mCurrentPage++;
                                    // Without a first page shown yet, these rows start the list.
                                    if (mDataList == null) {
                                        mDataList = new ArrayList<>();
                                        mAdapter = new MyAdapter();
                                        mPullRefreshListView.setAdapter(mAdapter);
                                    }
                                    mDataList.addAll(response.data);
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                default:
                                    if (response.msg != null)
                                        Toast.makeText(AppData.getInstance(), response.msg, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            switchView(UIConstValue.SHOW_CONTENT);
                        } else {
                            // The counter is left unchanged here, so a later pull-up asks for the
                            // same page again.
                            switchView(UIConstValue.PAGINATION_END);
                        }

                        // Call onRefreshComplete when the list has been refreshed.
                        mPullRefreshListView.onRefreshComplete();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                switchView(UIConstValue.SHOW_NETWORK_FAIL);
                // Call onRefreshComplete when the list has been refreshed.
                mPullRefreshListView.onRefreshComplete();
            }
        }, params);
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }

    static final int MENU_MANUAL_REFRESH = 0;
    static final int MENU_DISABLE_SCROLL = 1;
    static final int MENU_SET_MODE = 2;
    static final int MENU_DEMO = 3;

    /**
     * Binds mDataList rows to a device name and a snapshot image. Every adapter is created only
     * after mDataList holds a list, so getCount never reads a null list.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Inflates a row and caches its image and name views in a ViewHolder the first time.
            // Recycled rows reuse the holder stored in their tag, which avoids repeated view
            // lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.mydevice_list_item, parent, false);
                holder = new ViewHolder();
                holder.headImageView = (ImageView) convertView.findViewById(R.id.mydevice_img);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.mydevice_deviceName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MyDeviceListItem item = mDataList.get(position);
            if (item != null) {
                // The click listener is set again on every bind because a recycled row still
                // carries the listener for its previous device.
                setItemClick(convertView, item);
                holder.titleTextView.setText(item.name);
                // Starts loading the row's snapshot image into the cached image view, with the
                // default drawable given for both placeholder arguments.
                RequestManager.loadImage(item.snapImage, RequestManager.getImageListenerWithoutTransition(holder.headImageView, mDefaultDrawable, mDefaultDrawable));
            }

            return convertView;
        }

        /**
         * Holds the two child views of one row, kept as that row's tag.
         */
        class ViewHolder {
            ImageView headImageView;
            TextView titleTextView;
        }

        /**
         * The item is captured as final so that each row's click opens the device it is bound to
         * now.
         */
        private void setItemClick(View view, final MyDeviceListItem item) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
                    // Passes the whole list item under the key "device_list_item" for
                    // DeviceInfoActivity to read.
                    intent.putExtra("device_list_item", item);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Only the result code is checked, so any screen this fragment starts for a result can trigger
     * the reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            // A result code of 1001 reloads the list from page one, and every other result code is
            // ignored.
            case 1001:
                loadFirst();
                break;
        }
    }
}
