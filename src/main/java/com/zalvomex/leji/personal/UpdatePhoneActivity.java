/*
 * Lets the user replace the phone number on their account, using a verification code sent to the
 * new number and their password. The send-code button cleans and validates the number, then
 * requests an SMS code. When the server accepts, a 60-second countdown runs on the button. After
 * that a new tap opens a dialog offering another SMS or a voice call. The submit button checks
 * password, code and number in that order, then posts the change. On result 0 the stored personal
 * info gets the new number and the screen closes with RESULT_OK and the number in the "tel" extra.
 * mCode_status and time are shared by the click handler, the response callbacks and the countdown,
 * and mHandler carries both the countdown ticks and the delayed close, which onDestroy clears.
 */
package com.zalvomex.leji.personal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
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
import com.zalvomex.leji.R;
import com.zalvomex.leji.model.BaseRequest;
import com.zalvomex.leji.model.NewLoginRequest;
import com.zalvomex.leji.signup.CommonDialog;
import com.zalvomex.leji.signup.PersonalInfoItem;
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

public class UpdatePhoneActivity extends BaseActivity {
    private final String TAG = "UpdatePhoneActivity";
    private Toolbar mToolbar;
    private EditText mTelEditText;
    private EditText mPasswordEditText;
    private EditText mValidateEditText;
    private CheckBox mAgreementCheckBox;
    /**
     * Progress dialog for the code requests. Each new request dismisses any visible one before
     * creating a fresh one, so only the latest stays on screen.
     */
    private Dialog pd;
    Button mSignUpInButton;
    Button mSendCodeButton;
    /**
     * Length of the resend countdown in seconds. It is also the starting value of time and the
     * value time is reset to when a countdown ends.
     */
    private static final int RETRY_INTERVAL = 60;
    /**
     * Created with the activity on the main thread, so posted runnables may touch views. It runs
     * the countdown ticks and the delayed close after a successful update; its two message codes
     * only log.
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
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    /**
     * Seconds left before a resend is allowed. countDown lowers it once per tick and puts it back
     * to RETRY_INTERVAL when it reaches zero.
     */
    private int time = RETRY_INTERVAL;

    private void initToolBar(String txt) {
        // The toolbar's own title is blanked so the text appears only in the separate title
        // TextView. The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleTextView = (TextView) findViewById(R.id.tool_bar_title);
        titleTextView.setText(txt);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen without a result, then still passes the item to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the form fields and wires both buttons; the submit button runs attemptUpdate and
        // the send-code button depends on mCode_status.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone);
        initToolBar(getResources().getString(R.string.update_phone));
        mTelEditText = (EditText) findViewById(R.id.forget_tel_edittext);
        mPasswordEditText = (EditText) findViewById(R.id.forget_pass_edittext);
        mValidateEditText = (EditText) findViewById(R.id.forget_validate_edittext);
        mSignUpInButton = (Button) findViewById(R.id.forget_sign_in_button);
        mSendCodeButton = (Button) findViewById(R.id.send_validate_code);
        mSignUpInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptUpdate();
            }
        });
        mAgreementCheckBox = (CheckBox) findViewById(R.id.forget_user_agreement);
        mSendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops every whitespace character, not just the ends, so "138 1234 5678" becomes
                // "13812345678" before it is validated or sent.
                String phone = mTelEditText.getText().toString().trim()
                        .replaceAll("\\s*", "");
                // While the state is SENDCODE_ING, taps fall to default and do nothing. This
                // covers the first second after a successful send, before the first countdown tick
                // disables the button.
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
                    default:
                        break;
                }

            }
        });
        mSignUpInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptUpdate();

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
     * Both buttons dismiss this dialog and show a new progress dialog in pd. The positive choice
     * requests another SMS through getVerificationCode, and the negative choice asks for a voice
     * call through getVoiceCode.
     */
    public void showVoiceDialog(final String phone) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.voice_dialog_title)
                .content(R.string.voice_dialog_msg).positiveText(R.string.resend_code)
                .negativeText(R.string.resend_voice)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        pd = CommonDialog.ProgressDialog(UpdatePhoneActivity.this);
                        if (pd != null) {
                            pd.show();
                        }
                        getVerificationCode(phone.trim());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick( @NonNull MaterialDialog dialog,  @NonNull DialogAction which) {
                        dialog.dismiss();
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        pd = CommonDialog.ProgressDialog(UpdatePhoneActivity.this);
                        if (pd != null) {
                            pd.show();
                        }
                        getVoiceCode(phone);
                    }
                }).show();
    }
    /**
     * 发送语音版验证码请求
     */
    public void getVoiceCode(String phone) {
        // Posts the device id, the number and the session token to the voice-code endpoint. The
        // state and the countdown are left untouched, so the state stays SENDCODE_OVERDUE and a
        // later tap reopens the same dialog.
        String url = OnlineUtils.URL_OF_VOICE_BIND;
        Log.d("TAG", "url = " + url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceId",ConstantUtils.getDeviceId(AppData.getInstance()));

        map.put("phoneNo", phone);
        map.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());
        GsonRequest<NewLoginRequest> request = new GsonRequest<NewLoginRequest>(url, NewLoginRequest.class,
                null, new Response.Listener<NewLoginRequest>() {
            public void onResponse(NewLoginRequest bean) {
                if (null != bean) {
                    if(pd!=null)pd.dismiss();
                    // Only the three listed result codes produce a message, each shown from its
                    // matching string resource; any other result closes the progress dialog
                    // silently.
                    switch (bean.result) {
                        case 1001:
                            Toast.makeText(UpdatePhoneActivity.this,
                                    R.string.error_1001_msg, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case 2004:
                            Toast.makeText(UpdatePhoneActivity.this,
                                    R.string.error_2004_msg, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case 2005:
                            Toast.makeText(UpdatePhoneActivity.this,
                                    R.string.error_2005_msg, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        default:
                            break;
                    }
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(UpdatePhoneActivity.this, R.string.net_error,
                        Toast.LENGTH_SHORT).show();
                if(pd!=null)pd.dismiss();
            }
        }, map);
        // Queued with the application object as context, like the update request below.
        RequestManager.addRequest(request, AppData.getInstance());
    }

    /**
     * 发送短信验证码
     */
    private void getVerificationCode(String tel) {

        // Replaces whatever progress dialog pd still holds, including the one the positive dialog
        // button has just shown, so at most one stays visible.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        pd = CommonDialog.ProgressDialog(this);
        if (pd != null) {
            pd.show();
        }
        String url = OnlineUtils.URL_GETVERIFICATIONCODE_BIND;
        Map<String, String> map = new HashMap<String, String>();
        // Same three fields as the voice request, but sent to the SMS bind endpoint.
        map.put("deviceId",ConstantUtils.getDeviceId(this));
        map.put("phoneNo", tel);
        map.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());
        GsonRequest<BaseRequest> request = new GsonRequest<BaseRequest>(
                url, BaseRequest.class, null,
                new Response.Listener<BaseRequest>() {
                    public void onResponse(BaseRequest bean) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        if (null != bean) {
                            // Only result 0 moves the state to SENDCODE_ING and starts the
                            // countdown. Every other outcome, including a network error, leaves
                            // the state unchanged, so the button can be tapped again at once.
                            switch (bean.result) {
                                case 0:
                                    mCode_status = CODE_STATUS.SENDCODE_ING;
                                    countDown();
                                    break;
                                case 1001:
                                    Toast.makeText(UpdatePhoneActivity.this,
                                            R.string.error_1001_msg, Toast.LENGTH_SHORT)
                                            .show();
                                    break;
                                case 2004:
                                    Toast.makeText(UpdatePhoneActivity.this,
                                            R.string.error_2004_msg, Toast.LENGTH_SHORT)
                                            .show();
                                    break;
                                case 2005:
                                    Toast.makeText(UpdatePhoneActivity.this,
                                            R.string.error_2005_msg, Toast.LENGTH_SHORT)
                                            .show();
                                    break;
                                default:
                                    // Unlisted codes show the server's own msg text when it is
                                    // present, otherwise nothing.
                                    if (bean.msg != null)
                                        Toast.makeText(UpdatePhoneActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(UpdatePhoneActivity.this, R.string.net_error,
                        Toast.LENGTH_SHORT).show();
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        }, map);
        RequestManager.addRequest(request, this);
    }

    /**
     * SENDCODE_UN is the start state. SENDCODE_ING lasts from a successful SMS send until the
     * countdown reaches zero. SENDCODE_OVERDUE follows the countdown and makes the next tap offer
     * the resend dialog.
     */
    enum CODE_STATUS {
        SENDCODE_UN, // 没有发送验证码
        SENDCODE_ING, // 已经发送
        SENDCODE_OVERDUE//重新获取
    }

    /**
     * Read by the send-code click handler and written by checkPhoneNum, the SMS response handler
     * and the countdown.
     */
    private CODE_STATUS mCode_status = CODE_STATUS.SENDCODE_UN;
    // Counts down once per second on the send-code button until a resend is allowed
    private void countDown() {
        // Each tick is posted one second after the previous one. Starting from time = 60, the
        // button shows 59 after the first second and 1 after the 59th, and is re-enabled after the
        // 60th.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                time--;
                if (time == 0) {
                    mSendCodeButton.setText("收不到验证码?");
                    mSendCodeButton.setEnabled(true);
                    // Resetting here makes a later countdown start from the full 60 seconds again.
                    time = RETRY_INTERVAL;
                    // From here a tap on the send button opens the resend dialog for a valid
                    // number.
                    mCode_status = CODE_STATUS.SENDCODE_OVERDUE;
                } else {
                    mSendCodeButton.setText(time + "后可重新获取");
                    mSendCodeButton.setEnabled(false);
                    // Reposting this same runnable schedules the next tick. The chain ends only
                    // when time reaches zero or when onDestroy clears the handler.
                    mHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }
    /**
     * Shows a toast and stops for an empty number or one that fails isMobileNum; otherwise it
     * requests an SMS code.
     */
    public void checkPhoneNum(String pn) {
        // 判断号码是否为空
        if (TextUtils.isEmpty(pn)) {
            Toast.makeText(this, R.string.smssdk_write_mobile_phone, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // 判断手机的格式是否正确
		if (!isMobileNum(pn)) {
			Toast.makeText(this, R.string.smssdk_write_right_mobile_phone,
					Toast.LENGTH_SHORT).show();
			return;
		}
        // The state stays SENDCODE_UN until the server accepts the request, and then the response
        // handler switches it to SENDCODE_ING.
        mCode_status = CODE_STATUS.SENDCODE_UN;
        getVerificationCode(pn);
    }

    /**
     * Checks whether the string matches the accepted phone number pattern.
     *
     * @param mobileNums
     * @return
     */
    public static boolean isMobileNum(String mobileNums) {
        boolean isMobileNO = false;
        // Accepts an 11-digit number starting with 13, 15 or 18, or a number starting with 0 plus
        // an area code and local digits, with an optional hyphen and an optional hyphenated 1–4
        // digit extension. For example "13812345678" and "010-12345678" match, and "12812345678"
        // does not.
        String expression = "((^(13|15|18)[0-9]{9}$)|(^0[1,2]{1}\\d{1}-?\\d{8}$)|(^0[3-9]{1}\\d{2}-?\\d{7,8}$)|(^0[1,2]{1}\\d{1}-?\\d{8}-(\\d{1,4})$)|(^0[3-9]{1}\\d{2}-?\\d{7,8}-(\\d{1,4})$))";
        // The pattern is compiled on every call; matches() requires the whole string to fit one
        // alternative.
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(mobileNums);
		if (matcher.matches()) {
			isMobileNO = true;
		}
		return isMobileNO;

    }
    /**
     * Progress dialog for the update request only, kept apart from pd. setSuccess lets it show a
     * success icon and text before it closes.
     */
    CustomProgress mProgressDialog;
    /**
     * Validates the form and submits the new phone number.
     * If there are form errors, the errors are presented and no request is made.
     */
    private void attemptUpdate() {

        // Reset errors.
        mTelEditText.setError(null);
        mPasswordEditText.setError(null);

        // Store values at the time of the attempt.
        String tel = mTelEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();


        // Checks run in a fixed order: password, then verification code, then phone number. Only
        // the first failing field gets an error and focus. The password must be longer than five
        // characters, so "abc123" passes and "abc12" fails. The number is checked only for being
        // non-empty here. When all pass, the values are read again, with all whitespace removed
        // from the number and the code and password trimmed.
        if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            mPasswordEditText.setError(getString(R.string.error_invalid_password));
            mPasswordEditText.requestFocus();
        } else if (TextUtils.isEmpty(mValidateEditText.getText().toString())) {
            mValidateEditText.setError(getString(R.string.error_field_required));
            mValidateEditText.requestFocus();
        } else if (TextUtils.isEmpty(tel)) {
            // Check for a phone number.
            mTelEditText.setError(getString(R.string.error_field_required));
            mTelEditText.requestFocus();
        }
        else
            updatePhoneNo(mTelEditText.getText().toString().trim().replaceAll("\\s*", ""), mValidateEditText.getText().toString().trim(), mPasswordEditText.getText().toString().trim());
    }



    /**
     * Sends the device id, the new number, the code, the password and the token. The progress
     * dialog stays up until a response or error arrives, and on success it stays for one more
     * second.
     */
    private void updatePhoneNo(final String phone,String checkCode,String passwd){
        mProgressDialog = CommonDialog.ProgressDialog(this);
        mProgressDialog.show();
        String url = OnlineUtils.URL_OF_UPDATE_PHONENO;
        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceId",ConstantUtils.getDeviceId(AppData.getInstance()));
        map.put("phoneNo",phone);
        map.put("checkCode",checkCode);
        map.put("password",passwd);
        map.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());
        GsonRequest<NewLoginRequest> request = new GsonRequest<NewLoginRequest>(url, NewLoginRequest.class,
                null, new Response.Listener<NewLoginRequest>() {
            public void onResponse(NewLoginRequest bean) {
                if (null != bean) {

                    // Each listed failure code shows its own string resource and closes the
                    // progress dialog; only case 0 changes any state.
                    switch (bean.result) {

                        case 0:
                            // Writes the new number into the saved personal info record, so later
                            // reads of that record get it.
                            PersonalInfoItem item = ConstantUtils
                                    .getPersonalInfo();
                            item.phoneNo = phone;
                            ConstantUtils.savePersonalInfo(item);
                            if(mProgressDialog != null && mHandler != null)
                            {
                            mProgressDialog.setSuccess(R.drawable.yami_ok_icon,
                                    R.string.change_success);
                            // The one-second delay keeps the success icon visible. Because the
                            // close runs on mHandler, onDestroy removes it if the screen goes away
                            // first.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run( ) {
                                    mProgressDialog.dismiss();
                                    // The caller gets the cleaned number under the "tel" key.
                                    setResult(RESULT_OK, new Intent().putExtra("tel", phone));
                                    finish();
                                }
                            }, 1000);
                            }
                            break;
                        case 1001:
                            Toast.makeText(UpdatePhoneActivity.this,
                                    R.string.error_1001_msg, Toast.LENGTH_SHORT)
                                    .show();
                            if(mProgressDialog != null&&mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                            break;
                        case 2004:
                            Toast.makeText(UpdatePhoneActivity.this,
                                    R.string.error_2004_msg, Toast.LENGTH_SHORT)
                                    .show();
                            if(mProgressDialog != null&&mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                            break;
                        case 2005:
                            Toast.makeText(UpdatePhoneActivity.this,
                                    R.string.error_2005_msg, Toast.LENGTH_SHORT)
                                    .show();
                            if(mProgressDialog != null&&mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                            break;
                        case 2006:
                            Toast.makeText(UpdatePhoneActivity.this, R.string.error_2006_msg,
                                    Toast.LENGTH_SHORT).show();
                            if(mProgressDialog != null&&mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                            break;
                        case 2007:
                            Toast.makeText(UpdatePhoneActivity.this,
                                    R.string.error_2007_msg, Toast.LENGTH_SHORT)
                                    .show();
                            if(mProgressDialog != null&&mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                            break;

                        case 2009:
                            Toast.makeText(
                                    UpdatePhoneActivity.this,
                                    R.string.error_2009_msg,
                                    Toast.LENGTH_SHORT)
                                    .show();
                            if(mProgressDialog != null&&mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                            break;
                        case 2010:
                            Toast.makeText(
                                    UpdatePhoneActivity.this,
                                    R.string.error_2010_msg,
                                    Toast.LENGTH_SHORT)
                                    .show();
                            if(mProgressDialog != null&&mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                            break;
                        default:
                            // Unknown codes fall back to the server's msg text, when there is one.
                            if (bean.msg != null)
                                Toast.makeText(UpdatePhoneActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
                            if(mProgressDialog != null&&mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                            break;
                    }
                }
                else
                {
                    // An empty response closes the progress dialog without any message.
                    if(mProgressDialog != null&&mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(UpdatePhoneActivity.this, R.string.net_error,
                        Toast.LENGTH_SHORT).show();
                if(mProgressDialog != null&&mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
            }
        }, map);
        RequestManager.addRequest(request, AppData.getInstance());
    }
    private boolean isTelValid(String tel) {
        // Returns true for every input.
        return true;
    }

    private boolean isPasswordValid(String password) {
        // Strictly more than five characters: length 6 passes and length 5 fails.
        return password.length() > 5;
    }
}
