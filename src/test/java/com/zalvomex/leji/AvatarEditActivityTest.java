/*
 * Tests the nickname editor. A save the server accepts must reach storage, the backend, the
 * settings row and the Personal tab, and close the screen with result 2014 once a second has
 * passed. A refused save must show the failure, close its dialog and leave both the screen and the
 * stored nickname alone.
 */
package com.zalvomex.leji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvomex.leji.personal.AvatarEditActivity;
import com.zalvomex.leji.personal.PersonalSettingActivity;
import com.zalvomex.leji.utils.ConstantUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class AvatarEditActivityTest extends AppTestCase {

    @Test
    public void savedNicknameShowsInSettingsAndPersonalTab() throws Exception {
        String token = registerAndLogIn(newPhone(), "secret1");
        ActivityController<HomeActivity> homeController = openPersonalTab();
        HomeActivity home = homeController.get();
        PersonalSettingActivity settings = openSettings(home);

        settings.findViewById(R.id.personallist_nickname_layout).performClick();
        // The nickname row starts the editor for result, so the editor is built from the intent
        // taken from the settings activity.
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(AvatarEditActivity.class.getName(), started.intent.getComponent().getClassName());
        AvatarEditActivity edit = Robolectric.buildActivity(AvatarEditActivity.class, started.intent).setup().get();
        ((EditText) edit.findViewById(R.id.tel_edit)).setText("小明");
        edit.findViewById(R.id.tool_bar_rightButton).performClick();
        // Waits on storage, since the save's answer arrives asynchronously.
        waitUntil(() -> "小明".equals(ConstantUtils.getPersonalInfo().nickName));
        assertFalse(edit.isFinishing());
        // The editor stays open until the looper clock has passed one second.
        advance(1000);
        assertTrue(edit.isFinishing());
        assertEquals(2014, shadowOf(edit).getResultCode());
        assertEquals("小明", shadowOf(edit).getResultIntent().getStringExtra("name"));
        assertEquals("小明", post("api/user/info", "token", token).getAsJsonObject("data").get("nickName").getAsString());

        // Robolectric does not pass the result on by itself, so the test hands it to settings.
        shadowOf(settings).receiveResult(started.intent, 2014, shadowOf(edit).getResultIntent());
        assertEquals("小明", ((TextView) settings.findViewById(R.id.personal_item2_right_text)).getText().toString());

        // Pausing and resuming home is what makes the Personal tab show the new name.
        homeController.pause().resume();
        TextView name = (TextView) home.findViewById(R.id.personal_name);
        assertEquals("小明", name.getText().toString());
        assertTrue(name.isShown());
    }

    /** A save the server refuses (login ended) fails on screen and keeps the old nickname. */
    @Test
    public void refusedSaveKeepsOldNickname() throws Exception {
        // The backend ends the login while the app keeps the token, so the save goes out with a
        // token the server no longer accepts.
        post("api/auth/logout", "token", registerAndLogIn(newPhone(), "secret1"));
        AvatarEditActivity edit = Robolectric.buildActivity(AvatarEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.tel_edit)).setText("小红");
        edit.findViewById(R.id.tool_bar_rightButton).performClick();
        // The latest dialog is the save's progress dialog, whose message turns into the failure
        // text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(R.id.custom_progress_message);
        waitUntil(() -> edit.getString(R.string.change_failed).equals(message.getText().toString()));
        advance(1000);
        assertFalse(dialog.isShowing());
        assertFalse(edit.isFinishing());
        // The new account's stored nickname was empty and stays that way.
        assertEquals("", ConstantUtils.getPersonalInfo().nickName);
    }
}
