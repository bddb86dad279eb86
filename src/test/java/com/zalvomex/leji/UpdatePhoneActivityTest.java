/*
 * Drives the change-phone screen, which the settings screen opens for a result. open() registers
 * an account, asks for a verification code to the new number and keeps the code the backend
 * issued, so each test can submit it with a password. The first test follows a successful bind
 * back into the settings screen. The second checks the resend countdown and a wrong password.
 */
package com.zalvomex.leji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvomex.leji.personal.PersonalSettingActivity;
import com.zalvomex.leji.personal.UpdatePhoneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdatePhoneActivityTest extends AppTestCase {

    /**
     * Kept from open() so a test can hand the phone screen's result back to the settings activity
     * that started it.
     */
    private PersonalSettingActivity settings;
    /**
     * The launch request captured in open(); receiveResult pairs the returned result with its
     * intent.
     */
    private ShadowActivity.IntentForResult started;
    /**
     * The code the backend issued for the new number during open().
     */
    private String code;

    /** Logs in, opens the screen from the settings' phone row, asks for a code to newPhone. */
    private UpdatePhoneActivity open(String phone, String newPhone) throws Exception {
        registerAndLogIn(phone, "secret1");
        settings = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
        settings.findViewById(R.id.personal_setting_tel_layout).performClick();
        started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(UpdatePhoneActivity.class.getName(), started.intent.getComponent().getClassName());
        UpdatePhoneActivity a = Robolectric.buildActivity(UpdatePhoneActivity.class, started.intent).setup().get();
        ((EditText) a.findViewById(R.id.forget_tel_edittext)).setText(newPhone);
        a.findViewById(R.id.send_validate_code).performClick();
        // Taken right after the click, so the wait watches this progress dialog rather than
        // whichever dialog is latest later; the code is read only after it closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        // Spaces are removed before the lookup because the test may type the number grouped with
        // spaces; a number with a dash is looked up unchanged.
        code = codeFor(newPhone.replace(" ", ""));
        return a;
    }

    private static void submit(Activity a, String code, String password) {
        ((EditText) a.findViewById(R.id.forget_validate_edittext)).setText(code);
        ((EditText) a.findViewById(R.id.forget_pass_edittext)).setText(password);
        a.findViewById(R.id.forget_sign_in_button).performClick();
    }

    /**
     * Logs in with secret1, the password every account here is registered with; 0 means accepted,
     * 2007 that no account has the number.
     */
    private static int login(String phone) throws Exception {
        return post("api/auth/loginByPhonePass", "deviceId", "test", "phoneNo", phone, "password", "secret1", "token", "")
                .get("result").getAsInt();
    }

    /** The new number typed with spaces as a user groups it. */
    @Test
    public void newNumberIsBoundAndShown() throws Exception {
        String oldPhone = newPhone();
        String newPhone = newPhone();
        // Groups the new number as characters 0-2, 3-6 and the rest, so an eleven-digit number is
        // typed as 3, 4 and 4 digits.
        UpdatePhoneActivity a = open(oldPhone, newPhone.substring(0, 3) + " " + newPhone.substring(3, 7) + " " + newPhone.substring(7));
        // secret1 is the account's current password, which the bind must receive along with the
        // code.
        submit(a, code, "secret1");
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.custom_progress_img).getVisibility() == View.VISIBLE);
        assertFalse(a.isFinishing());
        advance(1000);
        assertTrue(a.isFinishing());
        // The result carries the number without the spaces that were typed.
        assertEquals(newPhone, shadowOf(a).getResultIntent().getStringExtra("tel"));
        // Hands the result back to the settings screen, so its phone row's subtext shows the new
        // number.
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertEquals(newPhone, ((TextView) settings.findViewById(R.id.personal_setting_tel_subtext)).getText().toString());
        assertEquals(0, login(newPhone));
        // The account moved to the new number, so logging in under the old one finds no account.
        assertEquals(2007, login(oldPhone));
    }

    @Test
    public void countdownThenResendDialogAndWrongPassword() throws Exception {
        // a landline with its area code, as the number pattern allows
        UpdatePhoneActivity a = open(newPhone(), "010-62345678");
        TextView send = (TextView) a.findViewById(R.id.send_validate_code);
        advance(1000);
        // One second in, the label shows 59, so the countdown starts from 60 and drops by one each
        // second.
        assertEquals("59后可重新获取", send.getText().toString());
        // At 59 s in total, just short of the countdown's end, the send button must still be
        // disabled.
        advance(58000);
        assertFalse(send.isEnabled());
        // Robolectric's clock gains about 15 ms per tick here, so the 60th tick (60 s) comes a little late.
        advance(3000);
        // Once the countdown has ended, clicking send opens a dialog with the resend_code and
        // resend_voice actions instead of asking for a code at once.
        send.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.resend_code), dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals(a.getString(R.string.resend_voice), dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        dialog.dismiss();

        // A valid code with a wrong password is refused with 2006, shown as that code's toast, and
        // the screen stays open.
        submit(a, code, "wrong12");
        waitUntil(() -> a.getString(R.string.error_2006_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}
