/*
 * Robolectric tests of the phone-and-password login screen reached from the Personal tab. The main
 * test creates an account and one device directly on the backend, logs in through the UI, and then
 * checks the tokens and profile saved in ConstantUtils, that the saved token is accepted by the
 * backend, and that the HomeActivity started after login shows this user in the Personal and
 * Device tabs. The other tests check that a wrong password saves nothing and that the sign-up link
 * opens SignUpActivity.
 */
package com.zalvomex.leji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvomex.leji.personal.LoginActivity;
import com.zalvomex.leji.signup.SignUpActivity;
import com.zalvomex.leji.utils.ConstantUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    /** Taps the Personal tab's login button; returns the intent it started. */
    private static Intent tapLoginButton(HomeActivity home) {
        home.findViewById(R.id.personal_login_button).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Checks the target so that logIn builds the screen the button really opened.
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static LoginActivity logIn(Intent intent, String phone, String password) {
        // Builds LoginActivity from the given intent, fills in phone and password and taps sign in
        // without waiting for the reply; callers do the waiting.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_tel_edittext)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pass_edittext)).setText(password);
        login.findViewById(R.id.login_sign_in_button).performClick();
        return login;
    }

    /** The login is saved and the app opens afresh, its Personal tab and Device tab for this user. */
    @Test
    public void logInSavesTokensAndProfileAndTabsShowTheUser() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        // This backend login is only used to add device LJ1003 to the account; the UI login below
        // gets its own token.
        String token = post("api/auth/loginByPhonePass", "deviceId", "test", "phoneNo", phone, "password", "secret1",
                "token", "").getAsJsonObject("data").get("token").getAsString();
        String device = post("api/hardware/saveUserHardware", "token", token, "hardwareCode", "LJ1003")
                .getAsJsonObject("data").get("name").getAsString();
        HomeActivity home = openPersonalTab().get();
        Intent intent = tapLoginButton(home);

        LoginActivity login = logIn(intent, phone, "secret1");
        // The login screen finishes once the login succeeds; the saved values are checked only
        // after that.
        waitUntil(login::isFinishing);
        assertFalse(ConstantUtils.getRefreshToken().isEmpty());
        assertEquals(phone, ConstantUtils.getPersonalInfo().phoneNo);
        // the saved token is a live login on the backend
        JsonObject info = post("api/user/info", "token", ConstantUtils.getToken());
        // A result of 0 together with the matching phone number shows the saved token is a live
        // login for this account.
        assertEquals(0, info.get("result").getAsInt());
        assertEquals(phone, info.getAsJsonObject("data").get("phoneNo").getAsString());

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Builds a fresh HomeActivity from the intent the login screen started, so the tabs are
        // checked as a new instance would show them.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        again.findViewById(R.id.home_tab_personal_layout).performClick();
        // Logged in, the login button is gone and the logged-in layout shows the phone number.
        assertEquals(View.GONE, again.findViewById(R.id.personal_login_button).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.perosnal_logined_layout).getVisibility());
        assertEquals(phone, ((TextView) again.findViewById(R.id.personal_tel)).getText().toString());
        // a new account has no nickname: its label is hidden
        assertEquals(View.GONE, again.findViewById(R.id.personal_name).getVisibility());

        again.findViewById(R.id.home_tab_device_layout).performClick();
        View deviceTab = again.getSupportFragmentManager().findFragmentByTag("mDeviceFragment").getView();
        ListView devices = list(deviceTab);
        // The device added with the first backend token appears under the UI login's token, so the
        // device belongs to the account.
        waitUntil(() -> count(devices) == 1);
        assertEquals(device, name(devices, 0));
    }

    @Test
    public void wrongPasswordShowsMessageAndSavesNothing() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        HomeActivity home = openPersonalTab().get();
        LoginActivity login = logIn(tapLoginButton(home), phone, "secret2");
        // A wrong password brings up the error_2006_msg toast; the screen stays open and the
        // token, refresh token and profile all stay empty.
        waitUntil(() -> login.getString(R.string.error_2006_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", ConstantUtils.getToken());
        assertEquals("", ConstantUtils.getRefreshToken());
        assertNull(ConstantUtils.getPersonalInfo());
    }

    @Test
    public void signUpLinkOpensSignUp() throws Exception {
        // Built with no intent, so the sign-up link is tested on its own.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_sign_up).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), started.getComponent().getClassName());
    }
}
