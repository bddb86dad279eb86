/*
 * Drives the password-change screen under Robolectric against the app's backend. Each test logs in
 * a fresh number and reaches the screen through the settings row. It then fills the screen's four
 * fields and clicks. It checks what the screen shows and, through a direct login call, which
 * password the backend now accepts.
 */
package com.zalvomex.leji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zalvomex.leji.personal.PersonalSettingActivity;
import com.zalvomex.leji.personal.UpdatePassWordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdatePassWordActivityTest extends AppTestCase {

    /**
     * Set by open() to the freshly registered number, whose password starts as secret1; the tests
     * type it into the phone field and log in with it.
     */
    private String phone;

    /** Logs in and opens the screen from the settings' password row. */
    private UpdatePassWordActivity open() throws Exception {
        phone = newPhone();
        registerAndLogIn(phone, "secret1");
        PersonalSettingActivity settings = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
        settings.findViewById(R.id.personal_setting_password_layout).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Fails here if the password row starts any other screen; building the new activity from
        // this intent keeps whatever extras the settings screen put in it.
        assertEquals(UpdatePassWordActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UpdatePassWordActivity.class, intent).setup().get();
    }

    /** Fills the form and clicks; returns the error shown on the given field. */
    private static String submit(UpdatePassWordActivity a, String tel, String old, String pass, String confirm, int field) {
        ((EditText) a.findViewById(R.id.forget_tel_edittext)).setText(tel);
        ((EditText) a.findViewById(R.id.forget_validate_edittext)).setText(old);
        ((EditText) a.findViewById(R.id.forget_pass_edittext)).setText(pass);
        ((EditText) a.findViewById(R.id.forget_confirm_pass_edittext)).setText(confirm);
        // The error is read straight after the click, so it must be set during the click itself;
        // for a field with no error, String.valueOf turns the null into the text "null".
        a.findViewById(R.id.forget_sign_in_button).performClick();
        return String.valueOf(((EditText) a.findViewById(field)).getError());
    }

    /**
     * Posts straight to the backend's phone-and-password login and returns its result code: 0 when
     * accepted, 2006 when the password does not match.
     */
    private static int login(String phone, String password) throws Exception {
        return post("api/auth/loginByPhonePass", "deviceId", "test", "phoneNo", phone, "password", password, "token", "")
                .get("result").getAsInt();
    }

    @Test
    public void changedPasswordIsTheOnlyOneAccepted() throws Exception {
        UpdatePassWordActivity activity = open();
        submit(activity, phone, "secret1", "newpass9", "newpass9", R.id.forget_tel_edittext);
        // Waits for the progress image in the latest dialog; the screen must still be open then,
        // and finish only after advance(1000) moves the clock one second on.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.custom_progress_img).getVisibility() == View.VISIBLE);
        assertFalse(activity.isFinishing());
        advance(1000);
        assertTrue(activity.isFinishing());
        // After the change, the old password fails with 2006 and the new one logs in with 0.
        assertEquals(2006, login(phone, "secret1"));
        assertEquals(0, login(phone, "newpass9"));
    }

    @Test
    public void checksRunInOrderWithoutRequestAndWrongOldPasswordIsRefused() throws Exception {
        UpdatePassWordActivity a = open();
        // The five submits break, in turn, the old password (empty), the confirmation (empty), the
        // new password ("abcde"), the match between the two new passwords and the phone number
        // (empty), each time reading the message from the field that check marks.
        String required = a.getString(R.string.error_field_required);
        assertEquals(required, submit(a, phone, "", "", "", R.id.forget_validate_edittext));
        assertEquals(required, submit(a, phone, "secret1", "newpass9", "", R.id.forget_confirm_pass_edittext));
        assertEquals(a.getString(R.string.error_invalid_password),
                submit(a, phone, "secret1", "abcde", "abcde", R.id.forget_pass_edittext));
        assertEquals(a.getString(R.string.password_confirm_error),
                submit(a, phone, "secret1", "newpass9", "newpass8", R.id.forget_confirm_pass_edittext));
        assertEquals(required, submit(a, "", "secret1", "newpass9", "newpass9", R.id.forget_tel_edittext));
        // Once waitUntil returns, no dialog has been created at all, so none of the five submits
        // opened the progress dialog, and the old password still logs in with 0.
        waitUntil(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, login(phone, "secret1"));

        // A wrong old password gets past the form's checks, so the backend is asked and answers
        // 2006; the screen shows that code's message as a toast, stays open and leaves the
        // password unchanged.
        submit(a, phone, "wrong12", "newpass9", "newpass9", R.id.forget_tel_edittext);
        waitUntil(() -> a.getString(R.string.error_2006_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(0, login(phone, "secret1"));
    }
}
