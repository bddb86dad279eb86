/*
 * Runs SignUpActivity against the backend. One test covers signing up with an SMS code, a
 * 60-second resend countdown, a voice-code fallback, the saved login and the start of
 * HomeActivity. Other tests cover the agreement link, which phone numbers may request a code, the
 * order in which form rules are reported, and a wrong code. The helpers read fields and errors of
 * the activity in the field activity. waitForAnswer treats the closing of the latest dialog as the
 * backend's answer. codeFor, hasCode and loginResult ask the backend which code was issued and
 * whether an account exists.
 */
package com.zalvomex.leji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvomex.leji.signup.SignUpActivity;
import com.zalvomex.leji.utils.ConstantUtils;

import java.io.FileNotFoundException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignUpActivityTest extends AppTestCase {

    /**
     * Each test sets this before it uses type, error or string.
     */
    private SignUpActivity activity;

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private CharSequence error(int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    /** Shows the latest dialog has closed: the request it stood for was answered. */
    private static void waitForAnswer() throws Exception {
        // The dialog is captured when the call is made, so the call must follow the click that
        // opened the progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
    }

    /**
     * A FileNotFoundException from codeFor means no code was ever issued for the phone.
     */
    private static boolean hasCode(String phone) throws Exception {
        try {
            return !codeFor(phone).isEmpty();
        } catch (FileNotFoundException noCode) {
            return false;
        }
    }

    /** The backend's answer to a login with this phone: 2007 while it holds no such account. */
    private static int loginResult(String phone, String password) throws Exception {
        // The login is sent with an empty token.
        return post("api/auth/loginByPhonePass", "deviceId", "test", "phoneNo", phone, "password", password, "token", "")
                .get("result").getAsInt();
    }

    @Test
    public void signUpWithCountdownAndVoiceCodeSavesLoginAndOpensHome() throws Exception {
        activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        Button send = (Button) activity.findViewById(R.id.send_validate_code);
        String phone = newPhone();
        // typed with spaces, as "138 1234 5678"
        type(R.id.forget_tel_edittext, phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7));
        send.performClick();
        waitForAnswer();
        String smsCode = codeFor(phone);
        assertFalse(smsCode.isEmpty());

        // drawing a frame must not move the clock here, or each countdown tick would come a frame late
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        advance(1000);
        // After 1000 ms the label counts 59 seconds left and the button stays disabled.
        assertEquals("59后可重新获取", send.getText().toString());
        assertFalse(send.isEnabled());
        // 1000 + 59000 ms completes the 60 seconds, so the button is enabled again with the new
        // label.
        advance(59000);
        assertEquals("收不到验证码?", send.getText().toString());
        assertTrue(send.isEnabled());

        // A tap after the countdown offers a choice of code channel instead of resending at once.
        send.performClick();
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.voice_dialog_title), choice.getTitleView().getText().toString());
        // The negative button asks for the voice code.
        choice.getActionButton(DialogAction.NEGATIVE).performClick(); // voice code
        waitForAnswer();
        String voiceCode = codeFor(phone);
        // The voice request issues a new code, and only that code is typed below.
        assertNotEquals(smsCode, voiceCode);

        type(R.id.forget_validate_edittext, voiceCode);
        type(R.id.forget_pass_edittext, "secret1");
        type(R.id.forget_confirm_pass_edittext, "secret1");
        ((CheckBox) activity.findViewById(R.id.forget_user_agreement)).setChecked(true);
        activity.findViewById(R.id.forget_sign_in_button).performClick();
        waitUntil(() -> ConstantUtils.getPersonalInfo() != null);
        assertEquals(phone, ConstantUtils.getPersonalInfo().phoneNo);
        // A result of 0 shows the saved token is valid. A refresh token is stored, and the
        // password now logs in.
        assertEquals(0, post("api/user/info", "token", ConstantUtils.getToken()).get("result").getAsInt());
        assertFalse(ConstantUtils.getRefreshToken().isEmpty());
        assertEquals(0, loginResult(phone, "secret1"));

        // HomeActivity is not started right away; it starts one second later, and the sign-up
        // screen finishes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        advance(1000);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementOpensTheBackendsAgreementPage() throws Exception {
        activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        activity.findViewById(R.id.forget_user_agreement_layout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The agreement URL travels in the "webview_url" extra and is loaded as is by the web view
        // screen.
        assertEquals(ConstantUtils.URL_AGREEMENT, intent.getStringExtra("webview_url"));

        BaseWebViewActivity page = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.base_webview);
        assertEquals(ConstantUtils.URL_AGREEMENT, shadowOf(webView).getLastLoadedUrl());
        // The agreement page is served by the host named in the leji.host property.
        assertTrue(ConstantUtils.URL_AGREEMENT.startsWith(System.getProperty("leji.host")));
        assertTrue(get("agreement").contains("<html>"));
    }

    @Test
    public void phoneMustBeAMobileNumberBeforeACodeIsSent() throws Exception {
        // Prefixes 138, 159 and 186 are accepted. 170, ten digits and letters are refused.
        assertTrue(SignUpActivity.isMobileNum("13812345678"));
        assertTrue(SignUpActivity.isMobileNum("15912345678"));
        assertTrue(SignUpActivity.isMobileNum("18612345678"));
        assertFalse(SignUpActivity.isMobileNum("17012345678"));
        assertFalse(SignUpActivity.isMobileNum("1381234567"));
        assertFalse(SignUpActivity.isMobileNum("138abcdefgh"));

        activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        Button send = (Button) activity.findViewById(R.id.send_validate_code);
        // With no phone typed, the activity only asks for one.
        send.performClick();
        assertEquals(string(R.string.smssdk_write_mobile_phone), ShadowToast.getTextOfLatestToast());
        // The fresh digits keep the number unused, and only the 170 prefix makes it invalid.
        String malformed = "170" + newPhone().substring(3);
        type(R.id.forget_tel_edittext, malformed);
        send.performClick();
        assertEquals(string(R.string.smssdk_write_right_mobile_phone), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // An invalid number opens no progress dialog and gets no code from the backend.
        assertFalse(hasCode(malformed));
    }

    @Test
    public void formRulesInOrderThenWrongCode() throws Exception {
        String phone = newPhone();
        // The code is requested directly from the backend, without the send button.
        post("api/auth/preLogin", "deviceId", "test", "phoneNo", phone, "token", "");
        String code = codeFor(phone);
        activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(R.id.forget_tel_edittext, phone);
        type(R.id.forget_validate_edittext, code);
        // "abcde" fails the password rule, and "other1" does not match it.
        type(R.id.forget_pass_edittext, "abcde");
        type(R.id.forget_confirm_pass_edittext, "other1");
        android.view.View signUp = activity.findViewById(R.id.forget_sign_in_button);

        // Each click reports only the first rule broken, in this order: agreement, password,
        // confirmation, then code. The later fields stay without errors.
        signUp.performClick();
        assertEquals(string(R.string.please_confirm_agreement), ShadowToast.getTextOfLatestToast());
        assertNull(error(R.id.forget_pass_edittext));

        ((CheckBox) activity.findViewById(R.id.forget_user_agreement)).setChecked(true);
        signUp.performClick();
        assertEquals(string(R.string.error_invalid_password), error(R.id.forget_pass_edittext));
        assertNull(error(R.id.forget_confirm_pass_edittext));

        type(R.id.forget_pass_edittext, "secret1");
        type(R.id.forget_validate_edittext, "");
        signUp.performClick();
        assertEquals(string(R.string.password_confirm_error), error(R.id.forget_confirm_pass_edittext));
        assertNull(error(R.id.forget_validate_edittext));

        type(R.id.forget_confirm_pass_edittext, "secret1");
        signUp.performClick();
        assertEquals(string(R.string.error_field_required), error(R.id.forget_validate_edittext));
        assertNull(ShadowDialog.getLatestDialog());
        // 2007 shows the form sent nothing: no account exists yet.
        assertEquals(2007, loginResult(phone, "secret1"));

        // Changes only the first digit, to 9, or to 0 if it already was 9. For example "4821"
        // becomes "9821" and "9135" becomes "0135", so the result always differs from the real
        // code.
        String wrong = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
        type(R.id.forget_validate_edittext, wrong);
        signUp.performClick();
        waitUntil(() -> string(R.string.error_2004_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2007, loginResult(phone, "secret1"));
        // A rejected code leaves no account and no saved token.
        assertEquals("", ConstantUtils.getToken());
    }
}
