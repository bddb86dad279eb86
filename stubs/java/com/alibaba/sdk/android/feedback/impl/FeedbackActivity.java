// Stand-in for the feedback SDK's feedback screen: a title, a text box and a submit button that
// thanks the user and closes the screen.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("意见反馈");
        title.setTextSize(20);
        root.addView(title);

        EditText input = new EditText(this);
        input.setSingleLine(false);
        input.setMinLines(5);
        root.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button submit = new Button(this);
        submit.setText("提交");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is never read or sent; unlike the SDK's feedback screen,
                // submitting here only shows a toast and closes.
                Toast.makeText(FeedbackActivity.this, "已提交", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        root.addView(submit);

        setContentView(root);
    }
}
