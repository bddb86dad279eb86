/*
 * Robolectric test that opens a device's detail screen from the home device list and checks its
 * animation pager and indicator dots against the backend's hardware info for that device. The test
 * logs in with one device, reads the expected gifList straight from the backend, taps the list
 * row, and builds DeviceInfoActivity from the intent that tap started. The activity is built while
 * the main message queue's lock is held, so the test then drives the main looper itself. dots()
 * reads each indicator image's source drawable and encodes the selection as a string of 1s and 0s.
 */
package com.zalvomex.leji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zalvomex.leji.device.DeviceInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class DeviceInfoActivityTest extends AppTestCase {

    /** Which dots show the selected drawable, e.g. "100". */
    private static String dots(DeviceInfoActivity activity) {
        ViewGroup points = (ViewGroup) activity.findViewById(R.id.welcomewe_viewPoints);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < points.getChildCount(); i++) {
            // getCreatedFromResId gives the resource the drawable was inflated from; the assertion
            // below makes any other drawable fail the test instead of silently counting as '0'.
            int res = shadowOf(((ImageView) points.getChildAt(i)).getDrawable()).getCreatedFromResId();
            assertTrue(res == R.drawable.shape_viewpager_point_select || res == R.drawable.shape_viewpager_point_unselected);
            out.append(res == R.drawable.shape_viewpager_point_select ? '1' : '0');
        }
        return out.toString();
    }

    /** A tapped device's details: one page per animation with its text, one dot per page following the page. */
    @Test
    public void tappedDeviceShowsOnePagePerAnimationWithDots() throws Exception {
        String name = DeviceListFragmentTest.logInWithDevices(1).get(0);
        // LJ1001 is the code logInWithDevices(1) adds, since it uses 1000 + i starting at i = 1;
        // gifs sets both the page count the loop waits for and the expected descriptions.
        JsonArray gifs = post("api/hardware/info", "hardwareCode", "LJ1001").getAsJsonObject("data").getAsJsonArray("gifList");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_device_layout).performClick();
        ListView list = list(home.getWindow().getDecorView());
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(name, name(list.getChildAt(0)));
        list.getChildAt(0).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), details.getComponent().getClassName());

        // While this thread holds the main queue's lock no other thread can post to it, so the details
        // answer waits until the screen is up; then tasks run one by one until the pages exist, and the
        // GIF answers (undecodable here) never run.
        DeviceInfoActivity activity;
        synchronized (Looper.getMainLooper().getQueue()) {
            activity = Robolectric.buildActivity(DeviceInfoActivity.class, details).setup().get();
        }
        ViewPager pager = (ViewPager) activity.findViewById(R.id.welcome_viewPagers);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs queued main-thread tasks one at a time and sleeps 10 ms when the queue is empty so
        // background replies can arrive; the 10-second deadline fails the test instead of hanging
        // it.
        long end = System.currentTimeMillis() + 10000;
        while (pager.getChildCount() < gifs.size()) {
            assertTrue("timed out waiting for the pages", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }

        assertEquals(View.VISIBLE, activity.mDataView.getVisibility());
        // The count is fixed at 3, so the backend's LJ1001 entry must list exactly three
        // animations; the loop above only stops once gifs.size() pages exist.
        assertEquals(3, pager.getChildCount());
        for (int i = 0; i < gifs.size(); i++) {
            View page = pager.getChildAt(i);
            assertEquals(gifs.get(i).getAsJsonObject().get("description").getAsString(),
                    ((TextView) page.findViewById(R.id.gift_viewpager_item_des)).getText().toString());
            // Every page still shows its loading view and hides its content, because the GIF
            // answers are never run.
            assertEquals(View.VISIBLE, page.findViewById(R.id.loading_container).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.gift_viewpager_content_layout).getVisibility());
        }
        // With three pages, "100" means the first dot is selected; after setCurrentItem(1) the
        // selection moves to "010".
        assertEquals("100", dots(activity));

        pager.setCurrentItem(1);
        assertEquals("010", dots(activity));
    }
}
