/*
 * Hosts the three home tabs (device list, shop and personal) in one container, and checks the
 * server for a newer app version at start-up. onCreate builds the tab views and fragments, adds or
 * reclaims the fragments, and opens the shop tab. Each tab click goes through switchFragment,
 * which recolors the tab bar and hides every fragment but one. When the server reports a higher
 * version code, a dialog offers the update; accepting it enqueues an APK download with
 * DownloadManager and registers an observer on the downloads provider. Each change notification
 * re-queries every id in mDownMap, and a successful download is handed to the package installer
 * once, after its package name and signatures match the installed app.
 */
package com.zalvomex.leji;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvomex.leji.model.BaseRequest;
import com.zalvomex.leji.model.VersionRequest;
import com.zalvomex.leji.utils.ConstantUtils;
import com.zalvomex.leji.utils.LogUtils;
import com.zalvomex.leji.utils.OnlineUtils;
import com.zalvomex.leji.volley.GsonRequest;
import com.zalvomex.leji.volley.RequestManager;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import volley.Response;
import volley.VolleyError;

public class HomeActivity extends BaseActivity {
    /**
     * Tab identities; SHOP is the tab onCreate opens on and the one onKeyDown treats specially for
     * Back.
     */
    enum HomeFragmentType {DEVICE,SHOP,PERSONAL};
    /**
     * Tracks which tab is showing; only switchFragment writes it, and onKeyDown reads it to route
     * Back.
     */
    private HomeFragmentType mCurrentHomeFragmentType = HomeFragmentType.SHOP;

    private View mDeviceLayout,mShopLayout,mPersonalLayout;
    private ImageView mDeviceImageView,mShopImageView,mPersonalImageView;

    private TextView mDeviceTextView,mShopTextView,mPersonalTextView;

    private Fragment mCurrentFragment;
    private DeviceListFragment mDeviceFragment;
    private ShopFragment mShopFragment;
    private PersonalFragment mPersonalFragment;

    /**
     * Filled with the three tab types in declaration order during onCreate.
     */
    private ArrayList<HomeFragmentType> mTypeList = new ArrayList<HomeFragmentType>();
    private Toolbar mToolbar;

    private static final String TAG = "HomeActivity";
    /**
     * Holds the last version response; showVersionDialog and downLoadFile read its description,
     * apkId and downloadUrl, so it must be set before either runs.
     */
    VersionRequest.VersionItem versionItem;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes the activity; the item still goes to super afterwards, whatever its
        // id.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // initView must run first, because it creates the three fragments and finds the tab views
        // that the transaction and switchFragment use.
        initView();
        mTypeList.add(HomeFragmentType.DEVICE);
        mTypeList.add(HomeFragmentType.SHOP);
        mTypeList.add(HomeFragmentType.PERSONAL);


        // All three fragments share one container. Later switches only hide or show them and never
        // replace them. The tags let the fragment manager find them again by name, so a screen
        // rebuilt from saved state takes back the fragments it restored instead of adding more.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // On recreation the fragment manager has already restored the tagged fragments, so the new
        // instances from initView are swapped for them.
        if (savedInstanceState != null) {
            mDeviceFragment = (DeviceListFragment) getSupportFragmentManager().findFragmentByTag("mDeviceFragment");
            mShopFragment = (ShopFragment) getSupportFragmentManager().findFragmentByTag("mShopFragment");
            mPersonalFragment = (PersonalFragment) getSupportFragmentManager().findFragmentByTag("mPersonalFragment");
        } else {
            ft.add(R.id.fragment_container, mDeviceFragment,"mDeviceFragment");
            ft.add(R.id.fragment_container, mShopFragment,"mShopFragment");
            ft.add(R.id.fragment_container, mPersonalFragment,"mPersonalFragment");
        }
        // commitAllowingStateLoss lets the commit go through even after state is saved, at the
        // cost of losing this change if the activity is then killed.
        ft.commitAllowingStateLoss();
        // Opens on the shop tab; mCurrentFragment is set afterwards, so it names the shop fragment
        // actually attached.
        switchFragment(HomeFragmentType.SHOP);
        mCurrentFragment = mShopFragment;

        // The Umeng update agent runs its own check with default settings, alongside the server
        // check in checkVersion.
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.update(HomeActivity.this);

        checkVersion();
    }

    /**
     * Posts the SDK level, the token and a fixed app code to the version endpoint; the reply is
     * parsed into VersionRequest and handled in the listener.
     */
    private void checkVersion() {
        String url = OnlineUtils.URL_OF_CHECK_VERSION;
        Map<String,String> param = new HashMap<String,String>();
        // The SDK level is sent as text, e.g. 23 becomes "23".
        param.put("sdkVersion",""+ConstantUtils.getAndroidSDKVersion());
        param.put(OnlineUtils.VAR_TOKEN,ConstantUtils.getToken());
        param.put("apkCode","leji");
        GsonRequest<VersionRequest> myReq = new GsonRequest<VersionRequest>(url,
                VersionRequest.class,
                null,
                new Response.Listener<VersionRequest>() {
                    @Override
                    public void onResponse(VersionRequest response) {


                        if(response!=null && response.data!=null){
                            versionItem=response.data;
                            // Both sides are parsed as ints. A latestApkVersion of "12" against an
                            // installed code of 11 shows the dialog, while equal codes show
                            // nothing.
                            if (Integer.valueOf(versionItem.latestApkVersion) > Integer.valueOf(ConstantUtils.getVerCode(HomeActivity.this))) {
                                // 显示新版本提示对话框
                                showVersionDialog();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }
                , param);
        RequestManager.addRequest(myReq,TAG);
    }


    /**
     * The dialog text is the fixed update message followed by the server's description, so
     * versionItem must be non-null here.
     */
    public void showVersionDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.update_apk_title).content(getResources().getString(R.string.update_apk_content)+versionItem.description)
                .positiveText(R.string.update_apk_positive_msg).negativeText(R.string.update_apk_negative_msg)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        downLoadFile();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Declining the update ends the whole process, not just this activity.
                System.exit(0);
            }
        })
                .show();
    }


    private DownloadChangeObserver downloadObserver;
    private DownloadManager downloadManager = null;
    private long apkDownloadId = 0;

    public static final Uri CONTENT_URI = Uri
            .parse("content://downloads/my_downloads");

    /**
     * Must stay declared above APKPATH. Field initializers run top to bottom and getSDPath reads
     * FilePath, so moving it below would put "null" into the path.
     */
    private String FilePath = "Leji";
    /**
     * Computed once, when the activity object is built. It matches the download destination, since
     * setDestinationInExternalPublicDir(FilePath, "Leji.apk") also resolves to the external
     * storage root plus /Leji/Leji.apk.
     */
    private String APKPATH = getSDPath()+"/Leji.apk";

    public String getSDPath(){
        return Environment.getExternalStorageDirectory().getPath() + "/"+FilePath;
    }

    /**
     * Reports the download to the server, clears any earlier archive at APKPATH, enqueues the new
     * one and starts watching the downloads provider for progress.
     */
    public void downLoadFile() {
        updateDownloadCount(versionItem.apkId);

        // Clearing the old file means the archive later opened from APKPATH is the newly fetched
        // one, not an earlier copy at the same fixed path.
        if (new File(APKPATH).exists()) {
            new File(APKPATH).delete();
        }

        downloadManager = (DownloadManager) getSystemService(
                DOWNLOAD_SERVICE);
        Uri apkUri = Uri
                .parse(versionItem.downloadUrl);
        DownloadManager.Request apkRequest = new DownloadManager.Request(apkUri);
        // Allows Wi-Fi or mobile data, but not roaming, and hides the download from the system
        // Downloads app.
        apkRequest.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE
        ).setAllowedOverRoaming(false).setVisibleInDownloadsUi(false)
        .setDestinationInExternalPublicDir(FilePath, "Leji.apk");


        // The returned id keys mDownMap, which is the only list of downloads the observer polls.
        apkDownloadId = downloadManager
                .enqueue(apkRequest);

        mDownMap.put(apkDownloadId, new DownLoadItem());
        // With a null handler, onChange is delivered on a binder thread rather than the main
        // thread.
        downloadObserver = new DownloadChangeObserver(null);
        // Passing true watches every URI below my_downloads, so a progress update to any row there
        // triggers a re-query of all tracked ids.
        getContentResolver().registerContentObserver(CONTENT_URI,
                true, downloadObserver);

    }

    /**
     * Tells the server which APK is being downloaded; a reply is only logged.
     */
    private void updateDownloadCount(String apkId) {
        String url = OnlineUtils.URL_OF_DOWNLOAD_APK;

        Log.d("TAG", "url = " + url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("apkId", apkId);
        params.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());

        GsonRequest<BaseRequest> myReq = new GsonRequest<BaseRequest>(url,
                BaseRequest.class,
                null,
                new Response.Listener<BaseRequest>() {
                    @Override
                    public void onResponse(BaseRequest response) {
                        if (response != null) {
                            LogUtils.d(TAG, "updateDownloadCount = success ");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }, params);

        RequestManager.addRequest(myReq, TAG);
    }



    /**
     * Reads the single row for downloadId, stores its sizes in mDownMap and logs progress. On
     * success it hands APKPATH to openFile; on failure it removes the system download.
     */
    private void queryDownloadStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        // An unknown id gives an empty cursor, so nothing is updated; the cursor is still closed
        // below.
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c
                    .getColumnIndex(DownloadManager.COLUMN_STATUS));
            int titleIdx = c
                    .getColumnIndex(DownloadManager.COLUMN_TITLE);
            int fileSizeIdx = c
                    .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int bytesDLIdx = c
                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            String title = c.getString(titleIdx);
            int fileSize = c.getInt(fileSizeIdx);
            int bytesDL = c.getInt(bytesDLIdx);

            StringBuilder sb = new StringBuilder();
            sb.append(title).append("\n");
            // For example, "Downloaded 524288 / 1048576" when half of a 1 MB file has arrived.
            sb.append("Downloaded ").append(bytesDL).append(" / ")
                    .append(fileSize);

            // Ids passed by the observer come from mDownMap itself, so the put branch is not taken
            // during its iteration and the map is not changed structurally there.
            if (mDownMap.containsKey(downloadId)) {
                mDownMap.get(downloadId).totalSize = fileSize;
                mDownMap.get(downloadId).currentSize = bytesDL;
            } else {
                mDownMap.put(downloadId, new DownLoadItem());
            }

            LogUtils.d(TAG, sb.toString());

            // Running, pending and paused states only log. Success can be reported on several
            // notifications, and openFile's flag absorbs the repeats.
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    LogUtils.d(TAG, "下载完成");
                    openFile(new File(APKPATH));
                    break;
                case DownloadManager.STATUS_FAILED:
                    LogUtils.d(TAG, "STATUS_FAILED");
                    // The removal is from the system DownloadManager only; the id stays in
                    // mDownMap.
                    downloadManager.remove(downloadId);
                    break;
            }
        }
        if (c != null) {
            c.close();
        }
    }


    /**
     * Progress for one download; the defaults of 100 and 0 hold until the first query fills in the
     * real sizes.
     */
    class DownLoadItem {
        public int id;
        public long totalSize = 100;
        public long currentSize = 0;
    }

    /**
     * Maps download id to progress; downLoadFile and queryDownloadStatus write it, and the
     * observer reads it.
     */
    private HashMap<Long, DownLoadItem> mDownMap = new HashMap<Long, DownLoadItem>();

    class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        /**
         * Re-queries every tracked download on each provider change, since the notification itself
         * carries no id here.
         */
        @Override
        public void onChange(boolean selfChange) {
            Iterator<Map.Entry<Long, DownLoadItem>> iter = mDownMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, DownLoadItem> entry = iter.next();
                long id = entry.getKey();
                queryDownloadStatus(id);
            }
        }
    }



    /**
     * Guards openFile so that repeated success notifications start at most one install.
     */
    private boolean isInstalling = false;

    private void openFile(File file) {
        if(!isInstalling) {
            // The flag is set before the package check, so a failed check is not retried while
            // this activity lives.
            isInstalling =true;
            Log.e("OpenFile", file.getName());
            // Only an archive with this app's package name and matching signatures goes to the
            // installer.
            if (!isOwnPackageArchive(file)) {
                LogUtils.d(TAG, "package check failed");
                return;
            }
            Intent intent = new Intent();
            // NEW_TASK launches the installer in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // A file URI for the archive plus the APK MIME type lets the system installer pick it
            // up.
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    /**
     * Parses the archive's manifest and signatures, then compares them with the installed copy.
     * Returns false for an unreadable archive, a different package name or any signature
     * difference.
     */
    private boolean isOwnPackageArchive(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same signatures in the same order; for a single-signer app,
            // that means one signature compared byte for byte.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }



    /**
     * Each case shows one tab's icon and text in the accent color and resets the other two. It
     * also shows that tab's fragment and hides the other two, all in one transaction.
     */
    private void switchFragment(HomeFragmentType type){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mCurrentHomeFragmentType = type;

        switch (type){
            case DEVICE:
                mDeviceImageView.setBackgroundResource(R.drawable.home_device_icon_press);
                mShopImageView.setBackgroundResource(R.drawable.home_shop_icon);
                mPersonalImageView.setBackgroundResource(R.drawable.home_personal_icon);
                mDeviceTextView.setTextColor(getResources().getColor(R.color.colorAccent));
                mShopTextView.setTextColor(getResources().getColor(R.color.common_tile_text_color));
                mPersonalTextView.setTextColor(getResources().getColor(R.color.common_tile_text_color));
                ft.hide(mShopFragment);
                ft.hide(mPersonalFragment);
                ft.show(mDeviceFragment);
                break;
            case SHOP:
                mDeviceImageView.setBackgroundResource(R.drawable.home_device_icon);
                mShopImageView.setBackgroundResource(R.drawable.home_shop_icon_press);
                mPersonalImageView.setBackgroundResource(R.drawable.home_personal_icon);
                mDeviceTextView.setTextColor(getResources().getColor(R.color.common_tile_text_color));
                mShopTextView.setTextColor(getResources().getColor(R.color.colorAccent));
                mPersonalTextView.setTextColor(getResources().getColor(R.color.common_tile_text_color));
                ft.hide(mDeviceFragment);
                ft.hide(mPersonalFragment);
                ft.show(mShopFragment);
                break;
            case PERSONAL:
                mDeviceImageView.setBackgroundResource(R.drawable.home_device_icon);
                mShopImageView.setBackgroundResource(R.drawable.home_shop_icon);
                mPersonalImageView.setBackgroundResource(R.drawable.home_personal_icon_press);
                mDeviceTextView.setTextColor(getResources().getColor(R.color.common_tile_text_color));
                mShopTextView.setTextColor(getResources().getColor(R.color.common_tile_text_color));
                mPersonalTextView.setTextColor(getResources().getColor(R.color.colorAccent));
                ft.hide(mDeviceFragment);
                ft.hide(mShopFragment);
                ft.show(mPersonalFragment);
                break;
            // Not reached with the three enum values.
            default:
                break;
        }

        ft.commitAllowingStateLoss();
    }

    /**
     * Binds the tab views, creates fresh fragment instances and wires each tab's layout to
     * switchFragment.
     */
    private void initView() {

        mDeviceLayout = findViewById(R.id.home_tab_device_layout);
        mShopLayout = findViewById(R.id.home_tab_shop_layout);
        mPersonalLayout = findViewById(R.id.home_tab_personal_layout);

        mDeviceImageView = (ImageView) findViewById(R.id.home_tab_device_img);
        mShopImageView = (ImageView) findViewById(R.id.home_tab_shop_img);
        mPersonalImageView = (ImageView) findViewById(R.id.home_tab_personal_img);

        mDeviceTextView = (TextView) findViewById(R.id.home_device_text);
        mShopTextView = (TextView) findViewById(R.id.home_shop_text);
        mPersonalTextView = (TextView) findViewById(R.id.home_persona_text);

        mDeviceFragment = new DeviceListFragment();
        mShopFragment = new ShopFragment();
        mPersonalFragment = new PersonalFragment();

        mDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(HomeFragmentType.DEVICE);
            }
        });

        mShopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(HomeFragmentType.SHOP);
            }
        });
        mPersonalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(HomeFragmentType.PERSONAL);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the shop tab goes to the shop fragment, and on the other tabs reaches finish().
        // Back is consumed; every other key gets its usual handling.
        if(keyCode== KeyEvent.KEYCODE_BACK && mShopFragment!=null && mCurrentHomeFragmentType == HomeFragmentType.SHOP) {
            mShopFragment.back();
        }else if(keyCode== KeyEvent.KEYCODE_BACK){
            finish();
        }else{
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

}
