/*
 * Runs a phone-number signup screen where the user asks for an SMS code, enters a password twice
 * and the code, and submits. mCode_status decides what the send-code button does: SENDCODE_UN
 * validates the number and requests a text code, a successful request moves to SENDCODE_ING and
 * starts a 60-second countdown on mHandler, and the countdown ends in SENDCODE_OVERDUE, where a
 * tap offers a resend by text or by voice. Submitting validates the form and posts to the
 * phone-login endpoint. On result 0 it stores the tokens, fetches and saves the profile, then
 * after one second clears the task and opens HomeActivity. Code requests use the pd dialog, while
 * signup and profile loading share mProgressDialog.
 */
package com.zalvomex.leji.signup;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvomex.leji.AppData;
import com.zalvomex.leji.BaseActivity;
import com.zalvomex.leji.BaseWebViewActivity;
import com.zalvomex.leji.HomeActivity;
import com.zalvomex.leji.R;
import com.zalvomex.leji.model.BaseRequest;
import com.zalvomex.leji.model.NewLoginRequest;
import com.zalvomex.leji.utils.ConstantUtils;
import com.zalvomex.leji.utils.LogUtils;
import com.zalvomex.leji.utils.OnlineUtils;
import com.zalvomex.leji.volley.GsonRequest;
import com.zalvomex.leji.volley.RequestManager;
import com.zalvomex.leji.widget.CustomProgress;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import volley.Response;
import volley.VolleyError;

public class SignUpActivity extends BaseActivity {
    private final String TAG = "SignUpActivity";
    private Toolbar mToolbar;
    private EditText mTelEditText;
    private EditText mValidateEditText;
    private EditText mPasswordEditText;
    private EditText mConfirmEditText;
    Button mSignUpInButton;
    Button mSendCodeButton;
    private View mAgreementLayout;
    private CheckBox mAgreementCheckBox;

    /**
     * Drives the send-code button. It starts at SENDCODE_UN, becomes SENDCODE_ING only when a
     * text-code request returns result 0, and becomes SENDCODE_OVERDUE when the countdown reaches
     * zero. The click switch has no SENDCODE_ING case, so taps during a countdown do nothing. This
     * includes the first second, before the first tick disables the button.
     */
    private CODE_STATUS mCode_status = CODE_STATUS.SENDCODE_UN;
    /**
     * Created anew by each loginByPhone call. It is left open on a successful login so that
     * loadPersonalInfo can turn it into the success notice or dismiss it.
     */
    CustomProgress mProgressDialog;
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    /**
     * Created on the activity's thread, so its runnables run on the UI thread where they can touch
     * views. It carries the countdown ticks and the delayed jump to HomeActivity, and onDestroy
     * clears both. handleMessage only logs the two message codes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    LogUtils.d(TAG, "Set alias in handler.");
                    break;

                case MSG_SET_TAGS:
                    LogUtils.d(TAG, "Set tags in handler.");
                    break;

                default:
            }
        }
    };

    /**
     * Blanks the toolbar's built-in title and puts the text in the separate tool_bar_title view
     * instead. The up arrow enabled here is handled by onOptionsItemSelected.
     */
    private void initToolBar(String title) {
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleTextView = (TextView) findViewById(R.id.tool_bar_title);
        titleTextView.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen; the method still returns whatever the superclass
            // returns for the item.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Progress dialog for code requests. Each new request dismisses a still-showing one before
     * replacing it, so at most one of these is visible at a time.
     */
    private Dialog pd;// 定义一个Dialog
    /**
     * Seconds left in the resend countdown. It drops by one per tick and is put back to 60 when it
     * reaches zero, ready for the next countdown.
     */
    private int time = 60;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the forget_layout views; the toolbar title and the submit button text are
        // switched to the sign-up string.
        setContentView(R.layout.forget_layout);
        initToolBar(getResources().getString(R.string.sign_up));
        // Set up the login form.
        mTelEditText = (EditText) findViewById(R.id.forget_tel_edittext);

        mPasswordEditText = (EditText) findViewById(R.id.forget_pass_edittext);
        mConfirmEditText = (EditText) findViewById(R.id.forget_confirm_pass_edittext);
        mValidateEditText = (EditText) findViewById(R.id.forget_validate_edittext);
        mSignUpInButton = (Button) findViewById(R.id.forget_sign_in_button);
        mSendCodeButton = (Button) findViewById(R.id.send_validate_code);

        mAgreementLayout = findViewById(R.id.forget_user_agreement_layout);
        mSignUpInButton.setText(R.string.sign_up);
        mSignUpInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mAgreementCheckBox = (CheckBox) findViewById(R.id.forget_user_agreement);
        mSendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes all whitespace, so "138 0013 8000" becomes "13800138000" before the
                // state check and validation.
                String phone = mTelEditText.getText().toString().trim().replaceAll("\\s*", "");
                switch (mCode_status) {
                    case SENDCODE_UN:
                        checkPhoneNum(phone);
                        break;
                    case SENDCODE_OVERDUE:
                        // The number is checked again, as it may have changed since the last send.
                        if (isMobileNum(phone)) {
                            showVoiceDialog(phone);
                        } else {
                            checkPhoneNum(phone);
                        }
                        break;
                }

            }
        });
        // Opens the agreement page in a web view, passing its URL under the "webview_url" extra.
        mAgreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignUpActivity.this, BaseWebViewActivity.class);
                intent.putExtra("webview_url", ConstantUtils.URL_AGREEMENT);
                startActivity(intent);
            }
        });
        mSignUpInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }



    @Override
    protected void onDestroy() {
        // Stops the resend countdown, which otherwise keeps posting itself to this screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Shows a new progress dialog, then posts the device id, phone, code, password and current
     * token to the phone-login endpoint. The call only queues the request; the listeners below run
     * later and must close the dialog themselves.
     */
    private void loginByPhone(String phone,String checkCode,String password) {

        mProgressDialog = CommonDialog.ProgressDialog(SignUpActivity.this);
        mProgressDialog.show();

        final String requestUrl = OnlineUtils.URL_OF_LOGINGBYPHONE;

        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", ConstantUtils.getDeviceId(AppData.getInstance()));
        params.put("phoneNo", phone);
        params.put("checkCode", checkCode);
        params.put("password", password);
        params.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());
        GsonRequest<NewLoginRequest> backgroundRequest = new GsonRequest<NewLoginRequest>(requestUrl,
                NewLoginRequest.class, null, new Response.Listener<NewLoginRequest>() {
            @Override
            public void onResponse(NewLoginRequest response) {
                // Every branch except result 0 dismisses the dialog here. On 0 it stays open for
                // loadPersonalInfo to finish.
                if (response != null) {
                    switch (response.result) {
                        case 0:
                            // Tokens must be stored before loadPersonalInfo runs, because it reads
                            // ConstantUtils.getToken() for its request. Calling it first would
                            // send the token held before signup.
                            ConstantUtils.setToken(response.data.token);
                            ConstantUtils.setRefreshToken(response.data.refreshToken);

                            loadPersonalInfo();

                            break;

                        // Known codes get a fixed localized toast. Unknown non-zero codes fall to
                        // default and show the server's own msg, if one was sent.
                        case 1001:
                            Toast.makeText(SignUpActivity.this, R.string.error_1001_msg, Toast.LENGTH_SHORT).show();
                            if(mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            break;

                        case 2004:
                            Toast.makeText(SignUpActivity.this, R.string.error_2004_msg, Toast.LENGTH_SHORT).show();
                            if(mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            break;

                        case 2005:
                            Toast.makeText(SignUpActivity.this, R.string.error_2005_msg, Toast.LENGTH_SHORT).show();
                            if(mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            break;

                        case 2006:
                            Toast.makeText(SignUpActivity.this, R.string.error_2006_msg, Toast.LENGTH_SHORT).show();
                            if(mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            break;

                        case 2007:
                            Toast.makeText(SignUpActivity.this, R.string.error_2007_msg, Toast.LENGTH_SHORT).show();
                            if(mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            break;

                        default:
                            if (response != null && response.msg != null) {
                                Toast.makeText(SignUpActivity.this, response.msg, Toast.LENGTH_SHORT).show();
                            }
                            if(mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            break;
                    }
                } else if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports the request as failed, so a generic network toast is shown and
                // the dialog is closed.
                Toast.makeText(SignUpActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                if (mProgressDialog != null &&  mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }, params);
        // Queued with the application object as context rather than the activity.
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }

    /**
     * Called only after a successful login, with the freshly stored token as its only parameter. A
     * non-null reply saves response.data and turns the still-open progress dialog into a success
     * notice.
     */
    private void loadPersonalInfo() {
        final String requestUrl = OnlineUtils.URL_OF_PERSONAL_INFO;

        Map<String, String> params = new HashMap<String, String>();
        params.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());
        GsonRequest<PersonalInfoItem.PersonalInfoItemRequest> backgroundRequest = new GsonRequest<PersonalInfoItem.PersonalInfoItemRequest>(
                requestUrl, PersonalInfoItem.PersonalInfoItemRequest.class, null,
                new Response.Listener<PersonalInfoItem.PersonalInfoItemRequest>() {
                    @Override
                    public void onResponse(PersonalInfoItem.PersonalInfoItemRequest response) {
                        if (response != null) {
                            ConstantUtils.savePersonalInfo(response.data);
                            // Success needs both fields set; if mProgressDialog is null, nothing
                            // further happens and the screen stays. After 1000 ms the runnable
                            // dismisses the dialog, finishes this activity and those below it with
                            // the same affinity, then starts HomeActivity. As a result, Back from
                            // the home screen does not return to signup.
                            if(mProgressDialog != null && mHandler != null) {
                                mProgressDialog.setSuccess(R.drawable.yami_ok_icon,R.string.sign_success);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        ActivityCompat.finishAffinity(SignUpActivity.this);
                                        Intent intent = new Intent(SignUpActivity.this, HomeActivity.class);
                                        startActivity(intent);
                                    }
                                },1000);
                            }
                        } else {
                            // On a null reply, or on the error path below, the dialog closes, but
                            // the tokens stored by loginByPhone stay saved.
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                }, params);
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }

    /**
     * Reached from the send-code button only in SENDCODE_OVERDUE, with a number that passes
     * isMobileNum. The positive button asks for another text code through getVerificationCode; the
     * negative button asks for a voice code.
     */
    public void showVoiceDialog(final String phone) {

        new MaterialDialog.Builder(SignUpActivity.this)
                .title(R.string.voice_dialog_title)
                .content(R.string.voice_dialog_msg)
                .positiveText(R.string.resend_code)
                .negativeText(R.string.resend_voice)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }

                        // getVerificationCode dismisses this dialog right away and shows its own,
                        // so only that one stays on screen.
                        pd = CommonDialog.ProgressDialog(SignUpActivity.this);
                        if (pd != null)
                            pd.show();
                        getVerificationCode(phone.trim());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }

                        pd = CommonDialog.ProgressDialog(SignUpActivity.this);
                        if (pd != null)
                            pd.show();
                        // The voice path never changes mCode_status or restarts the countdown. The
                        // button therefore stays in SENDCODE_OVERDUE and keeps offering this
                        // dialog.
                        getVoiceCode(phone);
                    }
                })
                .show();
    }

    /*
    *  get the voice code
    * */
    public void getVoiceCode(String phone) {
        // Posts the device id, phone and token to the voice-code endpoint. A non-null reply
        // dismisses pd, and only codes 1001, 2004 and 2005 show a toast, so success and any other
        // result give no visible message.
        final String requestUrl = OnlineUtils.URL_OF_LOGIN_GET_VOICE_CODE;
        Log.d("TAG", "url = " + requestUrl);
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", ConstantUtils.getDeviceId(AppData.getInstance()));
        params.put("phoneNo", phone);
        params.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());
        GsonRequest<NewLoginRequest> backgroundRequest = new GsonRequest<NewLoginRequest>(requestUrl,
                NewLoginRequest.class, null, new Response.Listener<NewLoginRequest>() {
            @Override
            public void onResponse(NewLoginRequest response) {
                if (response != null) {
                    if (pd != null)
                        pd.dismiss();
                    switch (response.result) {
                        case 1001:
                            Toast.makeText(SignUpActivity.this, R.string.error_1001_msg, Toast.LENGTH_SHORT).show();
                            break;

                        case 2004:
                            Toast.makeText(SignUpActivity.this, R.string.error_2004_msg, Toast.LENGTH_SHORT).show();
                            break;

                        case 2005:
                            Toast.makeText(SignUpActivity.this, R.string.error_2005_msg, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SignUpActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                if (pd != null)
                    pd.dismiss();
            }
        }, params);
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }

    /*
    * get the verification code
    *
    * */
    private void getVerificationCode(String tel) {


        // Drops any dialog still showing, such as the one from showVoiceDialog or a previous
        // request, before creating this request's own.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        pd = CommonDialog.ProgressDialog(SignUpActivity.this);

        if (pd != null)
            pd.show();

        final String requestUrl = OnlineUtils.URL_GETVERIFICATIONCODE;

        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", ConstantUtils.getDeviceId(SignUpActivity.this));
        params.put("phoneNo", tel);
        params.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());
        GsonRequest<BaseRequest> backgroundRequest = new GsonRequest<BaseRequest>(requestUrl, BaseRequest.class, null,
                new Response.Listener<BaseRequest>() {
                    @Override
                    public void onResponse(BaseRequest response) {
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        if (response != null) {
                            switch (response.result) {
                                // Only result 0 sets SENDCODE_ING and starts the countdown. Other
                                // codes leave the state as it was (SENDCODE_UN from checkPhoneNum,
                                // SENDCODE_OVERDUE from the voice dialog), so the button can be
                                // tapped again.
                                case 0:
                                    mCode_status = CODE_STATUS.SENDCODE_ING;
                                    countDown();
                                    break;

                                case 1001:
                                    Toast.makeText(SignUpActivity.this, R.string.error_1001_msg, Toast.LENGTH_SHORT).show();
                                    break;

                                case 2004:
                                    Toast.makeText(SignUpActivity.this, R.string.error_2004_msg, Toast.LENGTH_SHORT).show();
                                    break;

                                case 2005:
                                    Toast.makeText(SignUpActivity.this, R.string.error_2005_msg, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SignUpActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                    }
                }, params);
        // Queued with the activity as context, unlike the other requests on this screen, which
        // pass the application object.
        RequestManager.addRequest(backgroundRequest, this);
    }

    /*
    * countDown
    * */
    private void countDown() {

        // Each tick is a runnable that reposts itself one second later. Starting from 60, the
        // first tick after 1 s shows 59 and disables the button. The tick at about 60 s brings
        // time to 0, re-enables the button, resets time to 60 and sets SENDCODE_OVERDUE.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                time--;
                if (time == 0) {
                    mSendCodeButton.setText("收不到验证码?");
                    mSendCodeButton.setEnabled(true);
                    time = 60;
                    mCode_status = CODE_STATUS.SENDCODE_OVERDUE;
                } else {
                    mSendCodeButton.setText(String.valueOf(time) + "后可重新获取");
                    mSendCodeButton.setEnabled(false);
                    mHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * Empty input and an invalid number each show their own toast and stop. A valid number resets
     * the state to SENDCODE_UN and requests a text code; the state moves on only if the server
     * accepts the request.
     */
    public void checkPhoneNum(String phone) {

        /** 手机号码检测* */
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(SignUpActivity.this, R.string.smssdk_write_mobile_phone, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isMobileNum(phone)) {
            Toast.makeText(this, R.string.smssdk_write_right_mobile_phone, Toast.LENGTH_SHORT).show();
        } else {
            mCode_status = CODE_STATUS.SENDCODE_UN;
            getVerificationCode(phone);
        }
    }

    /**
     * Requires a whole-string match against two kinds of number. One is an 11-digit mobile number
     * beginning 13, 15 or 18. The other is a landline with a leading 0 area code, an optional
     * hyphen and an optional hyphenated extension of 1 to 4 digits. For example, "13800138000" and
     * "0371-1234567-12" pass, while "14700138000" and "+8613800138000" fail. The pattern is
     * compiled again on every call.
     */
    public static boolean isMobileNum(String phoneNumber) {
        boolean isValid = false;
        String expression = "((^(13|15|18)[0-9]{9}$)|(^0[1,2]{1}\\d{1}-?\\d{8}$)|(^0[3-9]{1}\\d{2}-?\\d{7,8}$)|(^0[1,2]{1}\\d{1}-?\\d{8}-(\\d{1,4})$)" + "|(^0[3-9]{1}\\d{2}-?\\d{7,8}-(\\d{1,4})$))";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(phoneNumber);
        if (matcher.matches()) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Attempts to sign in or register the account specified by the login form.
     * If there are form errors (invalid number, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // Reset errors.
        mTelEditText.setError(null);
        mPasswordEditText.setError(null);
        // Store values at the time of the login attempt.
        String tel = mTelEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();

        // Checks run in a fixed order, and the first failure shows its message and returns, so
        // only one error appears per tap. The order is the agreement box, password length,
        // confirmation match, confirmation and code presence, then the phone field.
        if (!mAgreementCheckBox.isChecked()) {
            Toast.makeText(SignUpActivity.this, R.string.please_confirm_agreement, Toast.LENGTH_SHORT).show();
            return;
        }

        // Length is measured on the trimmed text, so " abc12 " counts as 5 characters and fails.
        if (TextUtils.isEmpty(password) || !isPasswordValid(password.trim())) {
            mPasswordEditText.setError(getString(R.string.error_invalid_password));
            mPasswordEditText.requestFocus();
            return;
        }


        // The two fields are compared untrimmed, so "abcdef" against "abcdef " fails even though
        // both trim to the same value.
        if(!password.equals(mConfirmEditText.getText().toString())) {
            mConfirmEditText.setError(getString(R.string.password_confirm_error));
            mConfirmEditText.requestFocus();
            return;
        }

           if (TextUtils.isEmpty(mConfirmEditText.getText().toString())) {
            mConfirmEditText.setError(getString(R.string.error_field_required));
            mConfirmEditText.requestFocus();
            return;
        }

        // The code is only checked for presence here; its format is left for the server to judge.
        if (TextUtils.isEmpty(mValidateEditText.getText().toString())) {
            mValidateEditText.setError(getString(R.string.error_field_required));
            mValidateEditText.requestFocus();
            return;
        }


        // Check for a valid phone number.
        if (TextUtils.isEmpty(tel)) {
            mTelEditText.setError(getString(R.string.error_field_required));
            mTelEditText.requestFocus();
            return;
        } else if (!isTelValid(tel)) {
            mTelEditText.setError(getString(R.string.error_invalid_email));
            mTelEditText.requestFocus();
            return;
        } else{
            // The phone is sent with all whitespace removed and the code is trimmed. The password
            // is taken from the confirm field, which at this point exactly matches the password
            // field, and is trimmed before sending.
            loginByPhone(mTelEditText.getText().toString().trim().replaceAll("\\s*", ""),mValidateEditText.getText().toString().trim(),mConfirmEditText.getText().toString().trim());

        }


    }


    private boolean isTelValid(String tel) {

        return true;
    }

    private boolean isPasswordValid(String password) {
        // Requires at least 6 characters: "abcde" fails and "abcdef" passes.
        return password.length() > 5;
    }


    /**
     * The three send-code states read by the button's click switch. They are set in checkPhoneNum,
     * in getVerificationCode's success branch and in countDown.
     */
    enum CODE_STATUS {
        SENDCODE_UN,
        SENDCODE_ING,
        SENDCODE_OVERDUE;
    }
}
