/*
 * Runs SelectDeviceActivity, the add-device screen, against the backend. The screen loads a
 * catalogue in pages of ten and loads the next page on a pull-up. It adds a device when a row is
 * tapped or a code is scanned. A progress dialog turns into a success or failure mark, and one
 * second after success the screen finishes with result 1001. selectScreenWithCatalogue waits for
 * the first page, scan drives the scanner activity and hands its result back, and userDevices
 * reads the account's devices straight from the backend to confirm what was added.
 */
package com.zalvomex.leji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.liang.scancode.CommonScanActivity;
import com.zalvomex.leji.device.SelectDeviceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SelectDeviceActivityTest extends AppTestCase {

    /** The user's devices as the backend holds them. */
    private static String userDevices(String token) throws Exception {
        // Returns page 1 of up to ten devices as raw JSON text. Tests search it with contains and
        // expect "[]" when the account has none.
        return post("api/hardware/userHardwareList", "deviceId", "test", "page", "1", "size", "10", "token", token)
                .get("data").toString();
    }

    /**
     * True only while the dialog is showing with its mark image visible and its message equal to
     * the given string resource.
     */
    private static boolean showsMark(Dialog dialog, int text) {
        return dialog.isShowing() && dialog.findViewById(R.id.custom_progress_img).getVisibility() == View.VISIBLE
                && dialog.getContext().getString(text).equals(
                ((TextView) dialog.findViewById(R.id.custom_progress_message)).getText().toString());
    }

    /** A finger drag from fromY to toY, as the touch screen sends it. */
    private static void drag(View view, float fromY, float toY) {
        // The events are spaced 10 ms apart starting now, down the view's horizontal middle.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // For example, fromY 480 and toY 260 give y values 480, 370, 260 and 260. These go with
        // DOWN, MOVE, MOVE and UP, ending with a still finger before lifting.
        float[] ys = {fromY, (fromY + toY) / 2, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + 10 * i, actions[i], x, ys[i], 0);
            view.dispatchTouchEvent(event);
            // The event has been dispatched, so it goes back to MotionEvent's pool.
            event.recycle();
        }
    }

    private SelectDeviceActivity selectScreenWithCatalogue(Intent intent) throws Exception {
        SelectDeviceActivity select = Robolectric.buildActivity(SelectDeviceActivity.class, intent).setup().get();
        // Ten rows means the first catalogue page of size ten has arrived.
        waitUntil(() -> count(list(select.getWindow().getDecorView())) == 10);
        return select;
    }

    /** Taps the scan button, types text into the scanner and hands its result back. */
    private void scan(SelectDeviceActivity select, String text) {
        // The toolbar's right button starts the scanner for a result. The captured intent is then
        // used both to build the scanner and to route its answer back.
        select.findViewById(R.id.tool_bar_rightButton_Button).performClick();
        Intent scanIntent = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(CommonScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        CommonScanActivity scanner = Robolectric.buildActivity(CommonScanActivity.class, scanIntent).setup().get();
        ((EditText) scanner.findViewById(CommonScanActivity.EDIT_ID)).setText(text);
        scanner.findViewById(CommonScanActivity.BUTTON_ID).performClick();
        assertTrue(scanner.isFinishing());
        // The scanner finishes with result code 1002 and puts the text under "zxing_txt_result".
        assertEquals(1002, shadowOf(scanner).getResultCode());
        assertEquals(text, shadowOf(scanner).getResultIntent().getStringExtra("zxing_txt_result"));
        // receiveResult delivers the scanner's answer to the select screen as an activity result.
        shadowOf(select).receiveResult(scanIntent, 1002, shadowOf(scanner).getResultIntent());
    }

    /** The catalogue, its next page by a pull-up, adding a device and the device list reloading with it. */
    @Test
    public void addsDeviceFromCatalogueAndDeviceListShowsIt() throws Exception {
        String token = registerAndLogIn(newPhone(), "secret123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_device_layout).performClick();
        View deviceTab = home.getSupportFragmentManager().findFragmentByTag("mDeviceFragment").getView();
        // The device tab's toolbar button is what starts the select screen.
        deviceTab.findViewById(R.id.tool_bar_rightButton).performClick();
        Intent selectIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SelectDeviceActivity.class.getName(), selectIntent.getComponent().getClassName());

        SelectDeviceActivity select = selectScreenWithCatalogue(selectIntent);
        ListView rows = list(select.getWindow().getDecorView());
        assertEquals("智能插座", name(rows, 0));
        // Scrolling to the last of the ten rows puts the list at its end, where a drag upward
        // counts as a pull-up.
        rows.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        View pull = select.findViewById(R.id.pull_refresh_list);
        // Starts 20 px above the bottom and moves the finger 200 px up.
        drag(pull, pull.getHeight() - 20, pull.getHeight() - 220);
        // 12 rows means 10 from page one and 2 from page two.
        waitUntil(() -> count(rows) == 12);
        assertEquals("智能窗帘", name(rows, 10));
        assertEquals("烟雾报警器", name(rows, 11));
        // past the last page: the empty page leaves the list as it is
        rows.setSelection(11);
        // The list is scrolled to its end before the pull, so the gesture is again a pull-up.
        waitUntil(() -> !rows.canScrollVertically(1));
        PullToRefreshListView refresh = (PullToRefreshListView) pull;
        drag(pull, pull.getHeight() - 20, pull.getHeight() - 220);
        // The pull must start a refresh, which must then end. The empty page leaves 12 rows and
        // keeps the list visible.
        assertTrue(refresh.isRefreshing());
        waitUntil(() -> !refresh.isRefreshing());
        assertEquals(View.VISIBLE, pull.getVisibility());
        assertEquals(12, count(rows));

        // Taps the row at position 11, 烟雾报警器.
        rows.getAdapter().getView(11, null, rows).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitUntil(() -> showsMark(dialog, R.string.add_success));
        // The success mark shows, but the screen waits one second before it closes the dialog and
        // finishes with 1001.
        assertFalse(select.isFinishing());
        advance(1000);
        assertFalse(dialog.isShowing());
        assertTrue(select.isFinishing());
        assertEquals(1001, shadowOf(select).getResultCode());
        assertTrue(userDevices(token).contains("LJ1012"));

        // Hands result 1001 to home as if the select screen had returned it, after which the
        // device tab must list the new device.
        shadowOf(home).receiveResult(selectIntent, 1001, null);
        ListView myDevices = list(deviceTab);
        waitUntil(() -> count(myDevices) == 1);
        assertEquals("烟雾报警器", name(myDevices, 0));
    }

    /** The scanned text's part after productId= is looked up and that device added. */
    @Test
    public void addsScannedDevice() throws Exception {
        String token = registerAndLogIn(newPhone(), "secret123");
        SelectDeviceActivity select = selectScreenWithCatalogue(null);
        // Only the text after productId=, LJ1005, is the hardware code that is added.
        scan(select, "https://example.invalid/d?productId=LJ1005");
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil(() -> showsMark(dialog, R.string.add_success));
        advance(1000);
        assertTrue(select.isFinishing());
        assertEquals(1001, shadowOf(select).getResultCode());
        assertTrue(userDevices(token).contains("LJ1005"));
    }

    /** A scanned text without productId= is the hardware code itself. */
    @Test
    public void addsScannedBareCode() throws Exception {
        String token = registerAndLogIn(newPhone(), "secret123");
        SelectDeviceActivity select = selectScreenWithCatalogue(null);
        scan(select, "LJ1003");
        waitUntil(() -> showsMark(ShadowDialog.getLatestDialog(), R.string.add_success));
        assertTrue(userDevices(token).contains("LJ1003"));
    }

    /** An unknown scanned code adds nothing; the dialog goes away, the screen stays and a later add works. */
    @Test
    public void unknownScannedCodeAddsNothing() throws Exception {
        String token = registerAndLogIn(newPhone(), "secret123");
        SelectDeviceActivity select = selectScreenWithCatalogue(null);
        // LJ9999 is not a known code, so the dialog shows the failure mark instead.
        scan(select, "https://example.invalid/d?productId=LJ9999");
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil(() -> showsMark(dialog, R.string.add_device_faile));
        advance(1000);
        assertFalse(dialog.isShowing());
        assertFalse(select.isFinishing());
        // After the failure mark the dialog closes, the screen stays open, no 1001 is set and the
        // account still has no devices.
        assertNotEquals(1001, shadowOf(select).getResultCode());
        assertEquals("[]", userDevices(token));

        // the next add opens the reused dialog on its spinner, not on the failure
        ListView rows = list(select.getWindow().getDecorView());
        rows.getAdapter().getView(0, null, rows).performClick();
        assertTrue(dialog.isShowing());
        // The reused dialog must reset to its spinner and hide the mark image and message left
        // over from the failure.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.custom_progress_bar).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.custom_progress_img).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.custom_progress_message).getVisibility());
        waitUntil(() -> showsMark(dialog, R.string.add_success));
    }
}
