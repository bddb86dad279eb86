/*
 * Checks the phone and password fields, then logs in with two chained requests on the shared
 * queue: the login call and, on result 0, the profile call. One progress dialog spans both
 * requests. It closes on a refused login, on a network error from either call, or when the profile
 * answer arrives. Only a profile answer with result 0 finishes the task and opens HomeActivity.
 */
package com.zalvomex.leji.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvomex.leji.AppData;
import com.zalvomex.leji.BaseActivity;
import com.zalvomex.leji.HomeActivity;
import com.zalvomex.leji.R;
import com.zalvomex.leji.model.NewLoginRequest;
import com.zalvomex.leji.signup.CommonDialog;
import com.zalvomex.leji.signup.PersonalInfoItem;
import com.zalvomex.leji.signup.ResultCodeUtils;
import com.zalvomex.leji.signup.SignUpActivity;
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
 * Logs in with phone and password. On success both tokens and the profile are saved and
 * HomeActivity opens afresh, so its tabs load for this user; the link opens sign-up.
 */
public class LoginActivity extends BaseActivity {
    private EditText mTelEditText;
    private EditText mPasswordEditText;
    /**
     * A new dialog is made for each login attempt, and the listeners of that attempt's requests
     * close it.
     */
    private CustomProgress mProgressDialog;

    /** A request that got no answer: the network message, and the dialog closes. */
    private final Response.ErrorListener mNetErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(LoginActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            mProgressDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setUpToolBar(getString(R.string.login));
        mTelEditText = (EditText) findViewById(R.id.login_tel_edittext);
        mPasswordEditText = (EditText) findViewById(R.id.login_pass_edittext);
        Button signInButton = (Button) findViewById(R.id.login_sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        findViewById(R.id.login_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
            }
        });
    }

    private void attemptLogin() {
        // Strips every whitespace character, not just the ends, so " 138 0013 8000 " becomes
        // "13800138000".
        String phone = mTelEditText.getText().toString().trim().replaceAll("\\s*", "");
        String password = mPasswordEditText.getText().toString();
        // The phone is checked first, so with both fields empty only the phone field shows the
        // error and takes focus; nothing is sent until both hold text.
        if (TextUtils.isEmpty(phone)) {
            mTelEditText.setError(getString(R.string.error_field_required));
            mTelEditText.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            mPasswordEditText.setError(getString(R.string.error_field_required));
            mPasswordEditText.requestFocus();
        } else {
            login(phone, password);
        }
    }

    private void login(String phone, String password) {
        // The dialog is shown before the request is queued, so even a quick answer finds an open
        // dialog to close.
        mProgressDialog = CommonDialog.ProgressDialog(this);
        mProgressDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", ConstantUtils.getDeviceId(AppData.getInstance()));
        params.put("phoneNo", phone);
        params.put("password", password);
        // The token stored before this login goes along too; the new one only arrives in the
        // answer.
        params.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());
        GsonRequest<NewLoginRequest> request = new GsonRequest<NewLoginRequest>(OnlineUtils.URL_OF_LOGINGBYPHONEPASS,
                NewLoginRequest.class, null, new Response.Listener<NewLoginRequest>() {
            @Override
            public void onResponse(NewLoginRequest response) {
                // Result 0 is the only success; a null answer or any other code ends the attempt
                // here.
                if (response != null && response.result == 0) {
                    // Both tokens must be saved before loadPersonalInfo, whose params read the
                    // token back from storage.
                    ConstantUtils.setToken(response.data.token);
                    ConstantUtils.setRefreshToken(response.data.refreshToken);
                    loadPersonalInfo();
                } else {
                    // A null answer gets no message of its own; a non-null one has its code turned
                    // into a message by ResultCodeUtils.
                    if (response != null) {
                        ResultCodeUtils.showTheMsgByResultCode(LoginActivity.this, response.result);
                    }
                    mProgressDialog.dismiss();
                }
            }
        }, mNetErrorListener, params);
        RequestManager.addRequest(request, this);
    }

    /**
     * Saves the logged-in user's profile, then opens HomeActivity in place of this task.
     */
    private void loadPersonalInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());
        GsonRequest<PersonalInfoItem.PersonalInfoItemRequest> request = new GsonRequest<PersonalInfoItem.PersonalInfoItemRequest>(
                OnlineUtils.URL_OF_PERSONAL_INFO, PersonalInfoItem.PersonalInfoItemRequest.class, null,
                new Response.Listener<PersonalInfoItem.PersonalInfoItemRequest>() {
                    @Override
                    public void onResponse(PersonalInfoItem.PersonalInfoItemRequest response) {
                        // The dialog closes on any profile answer, before the result is checked.
                        mProgressDialog.dismiss();
                        if (response != null && response.result == 0) {
                            ConstantUtils.savePersonalInfo(response.data);
                            // finishAffinity closes this screen and those under it in the task
                            // before HomeActivity starts, so Back from home cannot return to the
                            // login flow.
                            ActivityCompat.finishAffinity(LoginActivity.this);
                            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                        }
                    }
                }, mNetErrorListener, params);
        RequestManager.addRequest(request, this);
    }
}
