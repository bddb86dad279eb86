/*
 * Taps rows of the Personal tab's list and checks where each one leads. Feedback starts the
 * feedback activity, and Setting starts SettingActivity, which shows its title and version.
 * Contact opens a dialog whose Call button dials the service number. Each test first calls tapRow,
 * which opens the tab, stores the HomeActivity in home and clicks the row by its title. Home's
 * shadow then reports the activity started by the click.
 */
package com.zalvomex.leji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PersonalRowsTest extends AppTestCase {

    /**
     * Set by tapRow, so a test must call tapRow before it reads the started activity or a string
     * from home.
     */
    private HomeActivity home;

    /** Opens the Personal tab and taps the list row whose title is the given string. */
    private void tapRow(int title) throws Exception {
        // The list is reached through the fragment tagged "mPersonalFragment" in the support
        // fragment manager.
        home = openPersonalTab().get();
        ListView list = (ListView) home.getSupportFragmentManager().findFragmentByTag("mPersonalFragment").getView()
                .findViewById(R.id.personal_listview);
        String wanted = home.getString(title);
        // Starting at the header count skips the header views. Only laid-out children are
        // searched, so a row scrolled out of view is not found.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (wanted.equals(((TextView) row.findViewById(R.id.personal_item_title)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        // No visible row carried the title, so the test fails with the text it looked for.
        throw new AssertionError("no row " + wanted);
    }

    /** The Feedback row opens the feedback screen. */
    @Test
    public void feedbackRowOpensFeedbackScreen() throws Exception {
        tapRow(R.string.local_personal_feedback);
        // getNextStartedActivity hands back the intent that the row's click started.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The Setting row opens the settings screen with its title and the app's version. */
    @Test
    public void settingRowOpensSettingsWithVersion() throws Exception {
        tapRow(R.string.local_personal_setting);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        // The screen is built from the captured intent, so it gets whatever extras the row put
        // there.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        // The version label must read exactly "1.0.011".
        assertEquals("1.0.011", ((TextView) setting.findViewById(R.id.setting_version)).getText().toString());
        Toolbar toolbar = (Toolbar) setting.findViewById(R.id.tool_bar);
        assertEquals(setting.getString(R.string.local_personal_setting),
                ((TextView) toolbar.findViewById(R.id.tool_bar_title)).getText().toString());
    }

    /** The Contact row shows the service text, and Call dials the service number. */
    @Test
    public void contactRowDialsServiceNumber() throws Exception {
        tapRow(R.string.local_perosnal_connact);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.Service_about), dialog.getContentView().getText().toString());
        // Clicking the positive button must both close the dialog and start the call.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call's data is "tel:" followed by the Service_tel string, with nothing in between.
        assertEquals("tel:" + home.getString(R.string.Service_tel), call.getDataString());
    }
}
