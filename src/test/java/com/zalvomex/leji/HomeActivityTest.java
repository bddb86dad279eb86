/*
 * Robolectric tests of HomeActivity's three bottom tabs, each backed by a fragment found by tag.
 * shown() counts a fragment as showing when it is added and not hidden, so tab switches are
 * checked by which tag is showing, and the tab text colour and icon drawable confirm which tab is
 * selected. A second test recreates the activity and checks that only one tab's view is visible
 * and that only the Back key finishes the screen.
 */
package com.zalvomex.leji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeActivityTest extends AppTestCase {

    private static boolean shown(HomeActivity activity, String tag) {
        // findFragmentByTag returns null for a tag with no fragment, and the next line would then
        // throw NullPointerException, so all three tags must exist once the activity is set up.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.isAdded() && !fragment.isHidden();
    }

    @Test
    public void startShowsTabsWithShopSelected() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> shown(activity, "mShopFragment"));
        TextView device = (TextView) activity.findViewById(R.id.home_device_text);
        TextView shop = (TextView) activity.findViewById(R.id.home_shop_text);
        TextView personal = (TextView) activity.findViewById(R.id.home_persona_text);
        // Prints the first screen and the tab labels to the test output; it asserts nothing.
        System.out.println("First screen: " + activity.getClass().getSimpleName() + ", tabs: " + device.getText() + " | "
                + shop.getText() + " | " + personal.getText() + ", shown: " + shop.getText());

        assertFalse(shown(activity, "mDeviceFragment"));
        assertFalse(shown(activity, "mPersonalFragment"));
        // The accent colour marks the selected tab: the shop label has it at start, and the device
        // label gains it after its tab is clicked.
        int accent = activity.getResources().getColor(R.color.colorAccent);
        assertEquals(accent, shop.getCurrentTextColor());
        assertNotEquals(accent, device.getCurrentTextColor());

        activity.findViewById(R.id.home_tab_device_layout).performClick();
        waitUntil(() -> shown(activity, "mDeviceFragment"));
        assertFalse(shown(activity, "mShopFragment"));
        assertEquals(accent, device.getCurrentTextColor());
        // Besides the text colour, the selected device tab's icon background must be inflated from
        // the pressed drawable.
        assertEquals(R.drawable.home_device_icon_press,
                shadowOf(((ImageView) activity.findViewById(R.id.home_tab_device_img)).getBackground()).getCreatedFromResId());

        activity.findViewById(R.id.home_tab_personal_layout).performClick();
        waitUntil(() -> shown(activity, "mPersonalFragment"));
        assertTrue(!shown(activity, "mDeviceFragment") && !shown(activity, "mShopFragment"));
    }

    /** After a rotation one tab shows at a time; keys other than Back leave the screen open. */
    @Test
    public void rotatedScreenShowsOneTabAndOnlyBackCloses() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // recreate() replays a configuration change such as a rotation; counting visible children
        // of fragment_container below catches fragments restored on top of each other and left
        // visible.
        controller.recreate();
        HomeActivity activity = controller.get();
        activity.findViewById(R.id.home_tab_device_layout).performClick();
        waitUntil(() -> shown(activity, "mDeviceFragment"));
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.fragment_container);
        int visible = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            visible += container.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, visible);

        // A volume key must not finish the activity, while a Back key press must.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
