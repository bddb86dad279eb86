/*
 * Shows a device's details as a ViewPager of GIF pages with a row of dot indicators. The device
 * list item arrives in the intent, and its hardware code, the device id and the token are sent in
 * one request. A successful response stores the DeviceInfoItem and calls initData. initData must
 * run only after mDeviceInfoItem is set, because the dot array, the adapter and the page listener
 * all read gifList from it. Each page downloads its own GIF, and onPageSelected keeps the dots in
 * step with the current page.
 */
package com.zalvomex.leji.device;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import volley.Response;
import volley.VolleyError;

public class DeviceInfoActivity extends BaseNetActivity {
    /**
     * Log tag used when a page's GIF download fails.
     */
    private final String TAG = "DeviceInfoActivity";

    private Toolbar mToolbar;
    /** 页面列表*/
    private ViewPager viewPager;
    /** 点列表*/
    private ViewGroup viewPoints;
    /** 底部小点图片*/
    private ImageView[] imageViews;
    /**
     * Holds whichever dot initData created last; each loop pass overwrites it.
     */
    private ImageView imageView;

    /**
     * Created in initData and used by the adapter to inflate each page.
     */
    private LayoutInflater mInflater;
    /**
     * Set only when a response reports result 0; gifList drives the page count, the dot count and
     * each page's content.
     */
    private DeviceInfoItem mDeviceInfoItem;

    /**
     * Read from the intent extra "device_list_item"; its hardwareCode is sent on both the first
     * load and each retry.
     */
    MyDeviceListItem mMyDeviceListItem;

    private static final int VIEWPOINTWID = 13;
    /**
     * Left and right padding of each dot, in raw pixels rather than dp.
     */
    private static final int VIEWPOINTPADDING = 10;

    /**
     * Hides the toolbar's built-in title, shows the given text in the custom title view, and
     * enables the up arrow that onOptionsItemSelected handles.
     */
    private void initToolBar(String title)
    {
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleTextView = (TextView) findViewById(R.id.tool_bar_title);
        titleTextView.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity; every item, this one included, still goes on to the
        // superclass, whose result is returned.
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

        setContentView(R.layout.activity_device_info);

        initToolBar(getResources().getString(R.string.device_info));

        View view = findViewById(R.id.device_info_layout);

        // Starts the first load and passes setDataView a callback that reruns the same request
        // with the same hardware code.
        if (getIntent() != null)
        {
            mMyDeviceListItem = (MyDeviceListItem) getIntent().getSerializableExtra("device_list_item");

            loadInfo(mMyDeviceListItem.hardwareCode);
            setDataView(view, new INetWorkRefresh() {
                @Override
                public void netWorkFresh() {
                    loadInfo(mMyDeviceListItem.hardwareCode);
                }
            });
        }
    }

    private void initData(){
        mInflater = LayoutInflater.from(this);

        // Sized to gifList, so dot index i matches page position i.
        imageViews = new ImageView[mDeviceInfoItem.gifList.size()];

        //实例化主界面
        viewPager = (ViewPager) findViewById(R.id.welcome_viewPagers);

        viewPoints = (ViewGroup) findViewById(R.id.welcomewe_viewPoints);

        // One dot per GIF; only dot 0 starts selected, because the pager opens on page 0.
        for (int i = 0; i < mDeviceInfoItem.gifList.size(); i++){
            imageView = new ImageView(DeviceInfoActivity.this);
            // The same dimension resource gives both width and height, so each dot is square.
            int wid = getResources().getDimensionPixelSize(R.dimen.welcome_point_wid);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(wid, wid);

            imageView.setLayoutParams(params);

            imageView.setPadding(VIEWPOINTPADDING, 0, VIEWPOINTPADDING, 0);
            imageViews[i] = imageView;
            if (i == 0)
            {
                imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.shape_viewpager_point_select));
            }
            else
            {
                imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.shape_viewpager_point_unselected));
            }

            viewPoints.addView(imageViews[i]);
        }

        /** 设置适配器 */
        viewPager.setAdapter(new NavigationPageAdapter());

        /** 设置监听器 */
        viewPager.setOnPageChangeListener(new NavigationPageChangeListener());

        /** 设置缓冲数量 */
        viewPager.setOffscreenPageLimit(6);
    }

    /**
     * Sends three parameters: deviceId, hardwareCode and the token. A null response or null data
     * shows the no-data view. Result 0 stores the data and builds the pages. Any other result
     * shows msg as a toast if present. Every non-null response then switches to the content view.
     */
    private void loadInfo(String hardwarecode){
        String url = OnlineUtils.URL_OF_DEVICEINFO;

        Map<String, String> map = new HashMap<String, String>();

        map.put("deviceId", ConstantUtils.getDeviceId(AppData.getInstance()));
        map.put("hardwareCode", hardwarecode);
        map.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());

        GsonRequest<DeviceInfoItem.DeviceInfoItemRequest> backgroundRequest = new GsonRequest<DeviceInfoItem.DeviceInfoItemRequest>(url,
                DeviceInfoItem.DeviceInfoItemRequest.class, null,
                new Response.Listener<DeviceInfoItem.DeviceInfoItemRequest>() {
                    @Override
                    public void onResponse(DeviceInfoItem.DeviceInfoItemRequest response) {

                        // A missing body or data shows the no-data view and leaves mDeviceInfoItem
                        // unchanged.
                        if (null == response || null == response.data) {
                            switchView(UIConstValue.SHOW_NO_DATA);
                        } else {
                            // For example, result 0 with three GIFs builds three pages and three
                            // dots; result 1 shows only a toast, and the content view appears with
                            // no adapter set.
                            switch (response.result) {
                                case 0:
                                    mDeviceInfoItem = response.data;

                                    initData();
                                    break;
                                default:
                                    if (null != response.msg) {
                                        Toast.makeText(DeviceInfoActivity.this, response.msg, Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                            }
                            switchView(UIConstValue.SHOW_CONTENT);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any request failure shows the network error view.
                switchView(UIConstValue.SHOW_NETWORK_FAIL);
            }
        }, map);
        RequestManager.addRequest(backgroundRequest, this);
    }

    @Override
    protected void onDestroy() {
        // Drops the dot references before the base class tears down.
        clearRes();
        super.onDestroy();
    }

    /**
     * Clears only the dot array and the dot container; the pager and its adapter stay referenced.
     */
    private void clearRes() {
        if (null != imageViews) {
            imageViews = null;
        }

        if (null != viewPoints) {
            viewPoints = null;
        }
    }

    /** 指引页面Adapter **/
    class NavigationPageAdapter extends PagerAdapter {

        /**
         * 返回页面数量，即GIF列表的长度
         */
        @Override
        public int getCount() {
            return mDeviceInfoItem.gifList.size();
        }

        /**
         * 来判断显示的是否是同一张图片，这里我们将两个参数相比较返回即可
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so comparing by identity is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {

            // Inflated with no parent and added to the container by hand below.
            View view = mInflater.inflate(R.layout.gift_activity_layout, null);

            final View loadingView = view.findViewById(R.id.loading_container);
            final View dataView = view.findViewById(R.id.gift_viewpager_content_layout);

            // The loading view stays up until this page's GIF bytes arrive.
            loadingView.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);

            final GifImageView gifImageView = (GifImageView) view.findViewById(R.id.gift_viewpager_item_img);

            DeviceInfoItem.GiftItem giftItem = mDeviceInfoItem.gifList.get(position);
            // Each page makes its own client and fetches its own gifImage URL.
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(giftItem.gifImage, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // If decoding throws, this stays null, so the background is cleared and the
                    // content is still shown.
                    GifDrawable gifFromStream = null;
                    try {
                        gifFromStream = new GifDrawable(responseBody);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    gifImageView.setBackgroundDrawable(gifFromStream);

                    loadingView.setVisibility(View.GONE);
                    dataView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtils.d(TAG, "instantiateItem onFailure");
                }
            });

            // The description is set at once and does not wait for the download.
            TextView textView = (TextView) view.findViewById(R.id.gift_viewpager_item_des);
            textView.setText(giftItem.description);

            ((ViewPager) container).addView(view);

            // The same view is later passed to destroyItem as the object to remove.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes pages that fall outside the offscreen limit.
            container.removeView((View) object);
        }
    }

    /** 指引页面改监听器 */
    class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Marks every dot selected, then resets every dot except the current one. For example,
         * with position 2 of four, dots 0, 1 and 3 end unselected and dot 2 stays selected.
         */
        @Override
        public void onPageSelected(int position) {
            // The length equals the gifList size, so every page has a dot to update.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.shape_viewpager_point_select));
                if (position != i) {
                    imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.shape_viewpager_point_unselected));
                }
            }
        }
    }
}
