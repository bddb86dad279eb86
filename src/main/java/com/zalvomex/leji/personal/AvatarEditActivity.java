/*
 * Lets the user edit a nickname, prefilled from the stored personal info, and saves it with a
 * token-bearing form request when the toolbar save button is pressed. The request listeners only
 * post messages to mHandler, which does the dialog and result work. On success the handler sets
 * the activity result, shows a success state, and after one second dismisses the progress dialog
 * and finishes. On failure it shows a failure message and dismisses after one second, leaving the
 * screen open. The stored personal info changes only after the server answers with result 0.
 */
package com.zalvomex.leji.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvomex.leji.AppData;
import com.zalvomex.leji.BaseActivity;
import com.zalvomex.leji.R;
import com.zalvomex.leji.model.BaseRequest;
import com.zalvomex.leji.signup.PersonalInfoItem;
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
 * Edits the user's nickname and posts it to the server. On success it hands the text back as the
 * "name" extra with result code UPLOADIMGSUCCESS.
 */
public class AvatarEditActivity extends BaseActivity {
    private Toolbar mToolbar;

    private EditText mEditText;

    /**
     * Created once in onCreate and shown on every save tap; the delayed runnables check it for
     * null and isShowing before dismissing.
     */
    private CustomProgress mProgressDialog;


    /**
     * Built with the activity, so this Handler runs on the main thread. Network callbacks post
     * UPLOADSUCCESS (saved) or UPLOADFAILED (failed) here for the dialog and result work.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 昵称保存成功
                case PersonalSettingActivity.UPLOADSUCCESS:
                    // Reads the field when the message is handled, so the extra holds the current
                    // text rather than the txt captured when the upload started.
                    Intent intent = new Intent();
                    intent.putExtra("name", mEditText.getText().toString());
                    // 返回修改昵称的结果码
                    setResult(PersonalSettingActivity.UPLOADIMGSUCCESS, intent);
                    if (mProgressDialog != null) {
                        mProgressDialog.setSuccess(R.drawable.yami_ok_icon, R.string.change_success);
                    }
                    // The activity finishes only if the dialog is still showing after the delay,
                    // so a dialog closed earlier leaves the screen open.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                                finish();
                            }
                        }
                    }, 1000);
                    break;
                // 昵称保存失败
                case PersonalSettingActivity.UPLOADFAILED:
                    // If the dialog is already closed, the failure message is not shown at all.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.setMessage(getString(R.string.change_failed));
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                            }
                        }, 1000);
                    }
                    break;
            }
        }
    };

    private String userIdString = "userId";
    /**
     * Form key under which uploadName sends the new nickname.
     */
    private String nickName = "nickName";


    /**
     * Blanks the built-in toolbar title and shows the text in the tool_bar_title view instead;
     * enabling home-as-up lets onOptionsItemSelected close the screen.
     */
    private void initToolBar(String title) {
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mToolbar.setTitle("");
        //将标题栏设置给的Activity,这个api是v7包提供的
        setSupportActionBar(mToolbar);
        //获取ActionBar的实例
        ActionBar actionBar = getSupportActionBar();
        //使用ActionBar的setDisplayHomeAsUpEnabled方法开启返回键
        actionBar.setDisplayHomeAsUpEnabled(true);
        TextView titleTextView = (TextView) findViewById(R.id.tool_bar_title);
        titleTextView.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avatarname_edit_layout);
        initToolBar(getResources().getString(R.string.nick_name));
        // The toolbar's right button is reused as the save button.
        Button savetextView = (Button) findViewById(R.id.tool_bar_rightButton);
        savetextView.setText(R.string.personal_save);
        savetextView.setTextColor(Color.WHITE);
        savetextView.setVisibility(View.VISIBLE);
        mEditText = (EditText) findViewById(R.id.tel_edit);
        // With no cached personal info the field starts empty.
        PersonalInfoItem infoItem = ConstantUtils.getPersonalInfo();
        if (infoItem != null) {
            mEditText.setText(infoItem.nickName);
        }
        mProgressDialog = CustomProgress.getDialog(this, null, true, null);
        savetextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before the upload starts, so the handler's isShowing checks
                // find it open.
                mProgressDialog.show();
                uploadName(mEditText.getText().toString());
            }
        });

    }

    /**
     * Sends the nickname and the stored token as form parameters. Both listeners report only
     * through mHandler messages.
     */
    private void uploadName(final String txt) {
        String requestUrl = OnlineUtils.URL_OF_PERSONANAME_CHANGE;
        Map<String, String> params = new HashMap<String, String>();
        params.put(nickName, txt);
        params.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());
        GsonRequest<BaseRequest> backgroundRequest = new GsonRequest<BaseRequest>(requestUrl,
                BaseRequest.class, null, new Response.Listener<BaseRequest>() {

            @Override
            public void onResponse(BaseRequest response) {
                // Only result 0 takes the success path; any other reply is a failed save.
                if (response != null && response.result == 0) {
                    mHandler.sendEmptyMessage(PersonalSettingActivity.UPLOADSUCCESS);
                    // No check is made for an empty nickname; the captured text is stored as sent,
                    // so later getPersonalInfo reads return it.
                    PersonalInfoItem infoItem = ConstantUtils.getPersonalInfo();
                    if (infoItem != null) {
                        infoItem.nickName = txt;
                        ConstantUtils.savePersonalInfo(infoItem);
                    }

                } else {
                    mHandler.sendEmptyMessage(PersonalSettingActivity.UPLOADFAILED);
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and parse errors take the same failure path as a non-zero result.
                mHandler.sendEmptyMessage(PersonalSettingActivity.UPLOADFAILED);
            }
        }, params);

        // Queued with the application instance from AppData.
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());

    }
}
