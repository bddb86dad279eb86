/*
 * Robolectric tests of the home screen's device tab: paging of its pull-to-refresh device list,
 * which of its four state views is visible, and the network error view. Tests first log in with
 * devices added on the backend, then call launchDeviceTab, which opens HomeActivity, selects the
 * device tab and stores the fragment, the pull-to-refresh view and its inner list in fields that
 * the other helpers read. shown() turns the visibility of the loading, list, error and no-data
 * views into four flags that tests compare with only(index), and drag() feeds synthetic touch
 * events to trigger pull-up and pull-down.
 */
package com.zalvomex.leji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvomex.leji.utils.UIConstValue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeviceListFragmentTest extends AppTestCase {

    private HomeActivity activity;
    private DeviceListFragment fragment;
    private PullToRefreshListView refresh;
    private ListView list;

    /** Logs in with catalogue devices LJ1001 on added; returns their names. */
    static List<String> logInWithDevices(int count) throws Exception {
        // Uses a fresh phone each time, so the account owns only the devices added here; e.g.
        // count 12 adds LJ1001 through LJ1012, and the names come back in that order, which the
        // tests compare with the list order.
        String token = registerAndLogIn(newPhone(), "pass1234");
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            names.add(post("api/hardware/saveUserHardware", "token", token, "hardwareCode", "LJ" + (1000 + i))
                    .getAsJsonObject("data").get("name").getAsString());
        }
        return names;
    }

    private void launchDeviceTab() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.home_tab_device_layout).performClick();
        // The fragment is found by tag after the tab click, and getView() must already exist;
        // calling the other helpers before this method leaves the fields null.
        fragment = (DeviceListFragment) activity.getSupportFragmentManager().findFragmentByTag("mDeviceFragment");
        refresh = (PullToRefreshListView) fragment.getView().findViewById(R.id.pull_refresh_list);
        list = refresh.getRefreshableView();
    }

    /** Which of the loading, list, error and no-data views show. */
    private List<Boolean> shown() {
        List<Boolean> flags = new ArrayList<>();
        // The array order fixes the flag indices: 0 loading, 1 list, 2 network error, 3 no data;
        // only(i) and the state array in switchViewShowsOneViewPerState rely on it.
        for (View v : new View[] {fragment.getView().findViewById(R.id.loading_container), refresh, fragment.mNetworkView,
                fragment.getView().findViewById(R.id.nodata_container)}) {
            flags.add(v.getVisibility() == View.VISIBLE);
        }
        return flags;
    }

    private static List<Boolean> only(int index) {
        // e.g. only(2) gives [false, false, true, false]; an index outside 0 to 3 throws
        // IndexOutOfBoundsException.
        List<Boolean> flags = new ArrayList<>(Arrays.asList(false, false, false, false));
        flags.set(index, true);
        return flags;
    }

    /** A finger drag on the pull-to-refresh list between two heights given as fractions of it. */
    private void drag(float from, float to) {
        // Sends one DOWN, five evenly spaced MOVEs 10 ms apart, and an UP at 60 ms; e.g. from 0.8
        // to 0.2 on a height of 1000 the y values are 800, 680, 560, 440, 320, 200, which is a
        // pull up from the bottom.
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        float h = refresh.getHeight();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from * h, 0));
        for (int i = 1; i <= 5; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, (from + (to - from) * i / 5) * h, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, to * h, 0));
    }

    /** 10 devices a page with name and picture; pulling up appends page 2 and stops at the end, pulling down reloads page 1. */
    @Test
    public void listsTenThenPullUpAppendsAndPullDownReloads() throws Exception {
        List<String> names = logInWithDevices(12);
        launchDeviceTab();
        // Waits for both the adapter count and laid-out rows, because getChildAt(0) below needs a
        // row view.
        waitUntil(() -> count(list) == 10 && list.getChildCount() > 0);
        assertEquals(only(1), shown());
        for (int i = 0; i < 10; i++) {
            assertEquals(names.get(i), name(list, i));
        }
        assertEquals(names.get(0), name(list.getChildAt(0)));
        ImageView picture = (ImageView) list.getChildAt(0).findViewById(R.id.mydevice_img);
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);

        // Scrolling to the end first means the upward drag pulls the list to load more instead of
        // just scrolling it.
        list.setSelection(9);
        waitUntil(() -> !list.canScrollVertically(1));
        drag(0.8f, 0.2f);
        // 12 devices make a second page of 2, appended after the first 10.
        waitUntil(() -> count(list) == 12);
        assertEquals(names.get(11), name(list, 11));
        // past the last page: the empty page leaves the list as it is
        list.setSelection(11);
        waitUntil(() -> !list.canScrollVertically(1));
        drag(0.8f, 0.2f);
        assertTrue(refresh.isRefreshing());
        waitUntil(() -> !refresh.isRefreshing());
        assertEquals(only(1), shown());
        assertEquals(12, count(list));

        list.setSelection(0);
        waitUntil(() -> !list.canScrollVertically(-1));
        // Pulling down from the top reloads page 1; the count going back to 10 shows that the
        // reload replaces the items instead of appending.
        drag(0.2f, 0.8f);
        waitUntil(() -> count(list) == 10);
    }

    /** Logged out, the backend refuses the list (1001): the no-data view shows. */
    @Test
    public void loggedOutShowsNoData() throws Exception {
        launchDeviceTab();
        // With no login the request is refused and the tab ends on the no-data view.
        waitUntil(() -> shown().equals(only(3)));
        assertEquals(0, count(list));
    }

    /** Loading, content, network fail and no data each show exactly their view; 4 to 9 change nothing. */
    @Test
    public void switchViewShowsOneViewPerState() throws Exception {
        launchDeviceTab();
        waitUntil(() -> shown().equals(only(3)));
        // Listed in the same order as the flag indices, so state i must show only view i.
        int[] states = {UIConstValue.SHOW_LOADING, UIConstValue.SHOW_CONTENT, UIConstValue.SHOW_NETWORK_FAIL, UIConstValue.SHOW_NO_DATA};
        for (int i = 0; i < states.length; i++) {
            fragment.switchView(states[i]);
            assertEquals("state " + states[i], only(i), shown());
            // Each value from SHOW_NO_CONTENT to SHOW_NO_CONCERN inclusive is sent after the state
            // and must leave that state's view as it was.
            for (int other = UIConstValue.SHOW_NO_CONTENT; other <= UIConstValue.SHOW_NO_CONCERN; other++) {
                fragment.switchView(other);
                assertEquals("state " + other + " after " + states[i], only(i), shown());
            }
        }
    }

    /** A failed load shows the error view; its button opens Wi-Fi settings, tapping the view retries. */
    @Test
    public void networkErrorViewOpensWifiSettingsAndRetries() throws Exception {
        List<String> names = logInWithDevices(2);
        // A real failure: while the screen loads, HTTP goes through a proxy on a closed port.
        String port;
        // Port 0 picks a free port, and the socket closes when the try block ends, so connections
        // through that proxy port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = String.valueOf(socket.getLocalPort());
        }
        // An empty http.nonProxyHosts exempts no host from the proxy; setProperty returns the
        // previous values, which are kept in saved.
        String[][] proxy = {{"http.proxyHost", "127.0.0.1"}, {"http.proxyPort", port}, {"http.nonProxyHosts", ""}};
        String[] saved = new String[proxy.length];
        for (int i = 0; i < proxy.length; i++) {
            saved[i] = System.setProperty(proxy[i][0], proxy[i][1]);
        }
        try {
            launchDeviceTab();
            waitUntil(() -> shown().equals(only(2)));
        } finally {
            // Restores the properties even when the wait fails, so later requests go direct; a
            // null saved value means it was unset and is cleared.
            for (int i = 0; i < proxy.length; i++) {
                if (saved[i] == null) {
                    System.clearProperty(proxy[i][0]);
                } else {
                    System.setProperty(proxy[i][0], saved[i]);
                }
            }
        }

        // The error button opens Wi-Fi settings and leaves the error view in place.
        fragment.mNetworkView.findViewById(R.id.error_button).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(only(2), shown());

        // Tapping the error view switches to loading at once; the retry runs after the proxy
        // settings are gone, so it loads both devices.
        fragment.mNetworkView.performClick();
        assertEquals(only(0), shown());
        waitUntil(() -> count(list) == 2);
        assertEquals(only(1), shown());
        assertEquals(names.get(1), name(list, 1));
    }
}
