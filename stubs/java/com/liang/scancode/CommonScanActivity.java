// Stand-in for the scanner library's CommonScanActivity. There is no camera here, so the user
// types what the camera would read and taps 确定; the screen then finishes with result code 1002
// and the text in the "zxing_txt_result" extra.
package com.liang.scancode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CommonScanActivity extends Activity {

    public static final int EDIT_ID = 1;
    public static final int BUTTON_ID = 2;
    public static final int RESULT_SCANNED = 1002;
    public static final String EXTRA_RESULT = "zxing_txt_result";

    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        mInput = new EditText(this);
        mInput.setId(EDIT_ID);
        mInput.setSingleLine(true);
        root.addView(mInput, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(this);
        ok.setId(BUTTON_ID);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(EXTRA_RESULT, mInput.getText().toString());
                setResult(RESULT_SCANNED, data);
                finish();
            }
        });
        root.addView(ok);

        setContentView(root);
    }
}
