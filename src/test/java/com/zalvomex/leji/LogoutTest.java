/*
 * Robolectric test of logging out from the personal settings screen. It confirms the logout
 * dialog, then checks that the saved tokens and profile are cleared, that the backend refuses the
 * old token with 1001, and that the Personal tab shows the login button again once the home screen
 * resumes.
 */
package com.zalvomex.leji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvomex.leji.personal.PersonalSettingActivity;
import com.zalvomex.leji.utils.ConstantUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LogoutTest extends AppTestCase {

    @Test
    public void confirmedLogoutClearsLoginAndPersonalTabShowsLoginButton() throws Exception {
        String token = registerAndLogIn(newPhone(), "secret1");
        ActivityController<HomeActivity> controller = openPersonalTab();
        HomeActivity home = controller.get();
        // Home is paused before settings open, as when it goes to the background, and resumed at
        // the end so the tab is checked after it returns to the front.
        controller.pause();
        PersonalSettingActivity settings = openSettings(home);
        settings.findViewById(R.id.personal_loginout_button).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Checking the title makes the test fail if the latest dialog is not the logout
        // confirmation.
        assertEquals(settings.getString(R.string.exit_login), confirm.getTitleView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(settings::isFinishing);

        assertEquals("", ConstantUtils.getToken());
        assertEquals("", ConstantUtils.getRefreshToken());
        assertNull(ConstantUtils.getPersonalInfo());
        // A result of 1001 for the old token shows the logout also ended the login on the backend,
        // not only on the device.
        assertEquals(1001, post("api/user/info", "token", token).get("result").getAsInt());

        controller.resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.personal_login_button).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.perosnal_logined_layout).getVisibility());
    }
}
