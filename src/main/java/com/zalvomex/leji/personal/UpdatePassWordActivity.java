/*
 * Lets a signed-in user change the account password. onCreate binds the form and wires the button
 * to attemptUpdate. attemptUpdate checks the fields in a fixed order, stops at the first failure,
 * and then passes the phone, old password and new password to updatePassword. updatePassword shows
 * a progress dialog held in mProgressDialog and queues a GsonRequest. Its listeners report the
 * result code by toast and close that dialog. On success they keep the dialog showing a success
 * mark for one second through mHandler, then close the screen.
 */
package com.zalvomex.leji.personal;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvomex.leji.AppData;
import com.zalvomex.leji.BaseActivity;
import com.zalvomex.leji.R;
import com.zalvomex.leji.model.NewLoginRequest;
import com.zalvomex.leji.signup.CommonDialog;
import com.zalvomex.leji.utils.ConstantUtils;
import com.zalvomex.leji.utils.OnlineUtils;
import com.zalvomex.leji.volley.GsonRequest;
import com.zalvomex.leji.volley.RequestManager;
import com.zalvomex.leji.widget.CustomProgress;

import java.util.HashMap;
import java.util.Map;

import volley.Response;
import volley.VolleyError;

/**
 * Screen for changing the account password.
 */
public class UpdatePassWordActivity extends BaseActivity  {

    private EditText mTelEditText;
    private EditText mPasswordEditText;
    private EditText mConfirmEditText;
    private Toolbar mToolbar;
    private EditText mValidateEditText;
    Button mSignUpInButton;
    private CheckBox mAgreementCheckBox;
    private View mCheckLayout;

    /**
     * Created anew by each updatePassword call and shared with its response callbacks; the failure
     * paths check that it is non-null and showing before dismissing it.
     */
    CustomProgress mProgressDialog;

    /**
     * This field initializer runs while the activity is constructed, so the Handler is bound to
     * that thread's looper; it is used only to delay the dismiss-and-finish after a successful
     * change.
     */
    private Handler mHandler = new Handler() {
    };

    /**
     * Clears the toolbar's own title and puts the text into the separate tool_bar_title view
     * instead; setSupportActionBar must come first so that getSupportActionBar refers to this
     * toolbar when enabling the up arrow.
     */
    private void initToolBar(String title) {
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mToolbar.setTitle("");
        //如果mToolbar，当做ActionBar使用
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleTextView = (TextView) findViewById(R.id.tool_bar_title);
        titleTextView.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initToolBar arrives as android.R.id.home and closes this screen;
        // the event is still passed on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home: this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_password_layout);
        initToolBar(getResources().getString(R.string.setting_change_password));
        // Set up the form.
        mTelEditText = (EditText) findViewById(R.id.forget_tel_edittext);
        mPasswordEditText = (EditText) findViewById(R.id.forget_pass_edittext);
        mConfirmEditText = (EditText) findViewById(R.id.forget_confirm_pass_edittext);
        mValidateEditText = (EditText) findViewById(R.id.forget_validate_edittext);
        mSignUpInButton = (Button) findViewById(R.id.forget_sign_in_button);
        mSignUpInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                attemptUpdate();
            }
        });
        // The agreement row is hidden, yet attemptUpdate still requires mAgreementCheckBox to be
        // checked before it runs any other check.
        findViewById(R.id.forget_user_agreement_layout).setVisibility(View.GONE);
        mAgreementCheckBox = (CheckBox) findViewById(R.id.forget_user_agreement);
        // This listener replaces the one set above; both call attemptUpdate.
        mSignUpInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptUpdate();
            }
        });
    }
    /**
     * Sends the three values as request parameters together with the device id and the stored
     * token; the parsed reply arrives as a NewLoginRequest in one of the two listeners below.
     */
    private void updatePassword(String phone,String oldpassword,String password) {
        mProgressDialog = CommonDialog.ProgressDialog(this);
        mProgressDialog.show();
        String url = OnlineUtils.URL_OF_EDITPASSWORD;
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", ConstantUtils.getDeviceId(AppData.getInstance()));
        params.put("phoneNo", phone);
        params.put("oldPassword", oldpassword);
        params.put("password", password);
        params.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());
        GsonRequest<NewLoginRequest> backgroundRequest = new GsonRequest<NewLoginRequest>(
                url, NewLoginRequest.class, null,
                new Response.Listener<NewLoginRequest>() {

                    @Override
                    public void onResponse(NewLoginRequest response) {
                        if(response!=null){
                            // Result 0 is success, and 1001 and 2004 to 2007 each show their own
                            // string resource. Any other code shows the server's msg if it is
                            // present. Every non-success branch only dismisses the dialog, which
                            // leaves the form filled in for another try.
                            switch (response.result){
                                case 0:
                                    // On success the dialog is kept open and switched to a success
                                    // icon and text; it is dismissed and the activity finished
                                    // 1000 ms later.
                                    if (mProgressDialog != null && mHandler != null) {
                                        mProgressDialog.setSuccess(R.drawable.yami_ok_icon, R.string.change_success);
                                        // 延迟1秒消失
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mProgressDialog.dismiss();
                                                UpdatePassWordActivity.this.finish();
                                            }
                                        }, 1000L);
                                    }
                                    break;
                                case 1001:
                                    Toast.makeText(UpdatePassWordActivity.this,R.string.error_1001_msg,Toast.LENGTH_SHORT).show();
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    break;
                                case 2004:
                                    Toast.makeText(UpdatePassWordActivity.this,R.string.error_2004_msg,Toast.LENGTH_SHORT).show();
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    break;
                                case 2005:
                                    Toast.makeText(UpdatePassWordActivity.this,R.string.error_2005_msg,Toast.LENGTH_SHORT).show();
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    break;
                                case 2006:
                                    Toast.makeText(UpdatePassWordActivity.this,R.string.error_2006_msg,Toast.LENGTH_SHORT).show();
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    break;
                                case 2007:
                                    Toast.makeText(UpdatePassWordActivity.this,R.string.error_2007_msg,Toast.LENGTH_SHORT).show();
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    break;
                                default:
                                    if(response.msg!=null){
                                        Toast.makeText(UpdatePassWordActivity.this,response.msg,Toast.LENGTH_SHORT).show();
                                    }
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    break;
                            }
                        }else{
                            // A null parsed response shows no message; only the dialog is closed.
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure passed to the error listener shows the same generic network-error
                // text, whatever the VolleyError holds.
                Toast.makeText(UpdatePassWordActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }, params);

        // Only queued here; the listeners above run later, after this method has returned, and the
        // dialog stays up until one of them closes it.
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }


    /**
     * Checks run in this order, and only the first failure gets an error and focus: agreement box,
     * old-password field, confirm field, new-password length, new equals confirm, then phone. For
     * example, a new password of abc123 with a confirmation of abc124 passes the length check (6 >
     * 5) but fails equality, so the confirm field is marked.
     */
    private void attemptUpdate() {
        // Reset errors.
        mTelEditText.setError(null);
        mPasswordEditText.setError(null);

        // Store values at the time of the attempt.
        String tel = mTelEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        if (!mAgreementCheckBox.isChecked()) {
            Toast.makeText(UpdatePassWordActivity.this, R.string.please_confirm_agreement, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mValidateEditText.getText().toString())) {
            mValidateEditText.setError(getString(R.string.error_field_required));
            mValidateEditText.requestFocus();
        } else if (TextUtils.isEmpty(mConfirmEditText.getText().toString())) {
            mConfirmEditText.setError(getString(R.string.error_field_required));
            mConfirmEditText.requestFocus();
        }
        else if (TextUtils.isEmpty(mValidateEditText.getText().toString()) && !isPasswordValid(password)) {
            mValidateEditText.setError(getString(R.string.error_field_required));
            mValidateEditText.requestFocus();
        } else if (TextUtils.isEmpty(password) || !isPasswordValid(password.trim())) {
            mPasswordEditText.setError(getString(R.string.error_invalid_password));
            mPasswordEditText.requestFocus();
        } else if (!password.equals(mConfirmEditText.getText().toString())) {
            mConfirmEditText.setError(getString(R.string.password_confirm_error));
            mConfirmEditText.requestFocus();
        }
        else if (TextUtils.isEmpty(tel)) {
            mTelEditText.setError(getString(R.string.error_field_required));
            mTelEditText.requestFocus();
        } else if (!isTelValid(tel)) {
            mTelEditText.setError(getString(R.string.error_invalid_email));
            mTelEditText.requestFocus();
        } else {
            // The validate field is sent as the old password and the confirm field as the new one.
            // Both are trimmed here; the length check above ran on the trimmed new password and
            // the equality check on the untrimmed text.
            updatePassword(mTelEditText.getText().toString().trim(), mValidateEditText.getText().toString().trim(), mConfirmEditText.getText().toString().trim());

        }
    }

    /**
     * Accepts every string, so after the emptiness check any non-empty phone text goes through.
     */
    private boolean isTelValid(String tel) {
        return true;
    }

    /**
     * More than five characters are required, so 6 is the shortest accepted length; callers pass
     * getText().toString() results, so the argument is not null.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 5;
    }
}
