/*
 * Robolectric tests of a request made after the access token has expired, using a nickname save in
 * AvatarEditActivity as that request. Around the save the tests set the system property
 * leji.tokenLifetimeMs to 0 and sleep briefly so the issued token is past that lifetime, then
 * restore the property. One test lets renewal succeed and checks that the save lands under a new
 * token. The other plants a refresh token the backend cannot accept and checks that the login is
 * cleared and the login screen is opened.
 */
package com.zalvomex.leji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.zalvomex.leji.personal.AvatarEditActivity;
import com.zalvomex.leji.personal.LoginActivity;
import com.zalvomex.leji.utils.ConstantUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ExpiredLoginTest extends AppTestCase {

    private static final String LIFETIME = "leji.tokenLifetimeMs";

    /** Clicks save on a new nickname. */
    private static AvatarEditActivity saveNickname(String name) {
        AvatarEditActivity activity = Robolectric.buildActivity(AvatarEditActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.tel_edit)).setText(name);
        activity.findViewById(R.id.tool_bar_rightButton).performClick();
        return activity;
    }

    private static void restore(String lifetime) {
        // Null means the property was unset before, so it is cleared; System.setProperty would
        // throw NullPointerException on a null value.
        if (lifetime == null) System.clearProperty(LIFETIME); else System.setProperty(LIFETIME, lifetime);
    }

    private static int info(String token) throws Exception {
        // Returns only the result code; the tests treat 1001 as a login the backend refuses.
        return post("api/user/info", "token", token).get("result").getAsInt();
    }

    @Test
    public void expiredTokenIsRenewedAndTheRequestSentAgain() throws Exception {
        String oldToken = registerAndLogIn(newPhone(), "secret1");
        AvatarEditActivity activity;
        String lifetime = System.getProperty(LIFETIME);
        try {
            System.setProperty(LIFETIME, "0");
            Thread.sleep(5);
            activity = saveNickname("过期后");
            // The main looper is not run here, so the renewed login waits for it; the backend has ended the old one.
            long end = System.currentTimeMillis() + 10000;
            // Polls the backend for up to 10 seconds until the old token is refused; it does not
            // assert on timeout, so a missed renewal shows up in the later assertions.
            while (info(oldToken) != 1001 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        } finally {
            restore(lifetime);
        }
        waitUntil(() -> "过期后".equals(ConstantUtils.getPersonalInfo().nickName));
        // Advances the clock by 1000 ms before checking that the screen is finishing with result
        // code 2014.
        advance(1000);
        assertTrue(activity.isFinishing());
        assertEquals(2014, shadowOf(activity).getResultCode());
        String newToken = ConstantUtils.getToken();
        // The renewed token differs from the old one, and the backend returns the new nickname for
        // it, which shows the save was sent again with the new token.
        assertNotEquals(oldToken, newToken);
        assertEquals("过期后", post("api/user/info", "token", newToken).getAsJsonObject("data").get("nickName").getAsString());
    }

    @Test
    public void refusedRenewalLogsOutAndOpensLogin() throws Exception {
        registerAndLogIn(newPhone(), "secret1");
        // The backend cannot accept this refresh token, so renewal after the expiry is refused.
        ConstantUtils.setRefreshToken("bogus");
        Application app = RuntimeEnvironment.getApplication();
        String lifetime = System.getProperty(LIFETIME);
        try {
            System.setProperty(LIFETIME, "0");
            Thread.sleep(5);
            saveNickname("不会保存");
            // Waits for the expired-login message toast, which marks the end of the failed
            // renewal.
            waitUntil(() -> app.getString(R.string.error_outtiem_msg).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            restore(lifetime);
        }
        assertEquals("", ConstantUtils.getToken());
        assertEquals("", ConstantUtils.getRefreshToken());
        assertNull(ConstantUtils.getPersonalInfo());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started from the Application context rather than an activity, which
        // Android only allows with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
