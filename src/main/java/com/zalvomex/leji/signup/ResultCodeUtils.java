/*
 * Turns a server result code into a short toast with a matching localized message. Codes outside
 * the listed set produce nothing.
 */
package com.zalvomex.leji.signup;

import android.content.Context;
import android.widget.Toast;

import com.zalvomex.leji.R;

public class ResultCodeUtils {
    /**
     * Each listed code shows its own error string, using act as the toast context; for example,
     * 2008 shows error_2008_msg. The set is 1001 and 2004 through 2010, and any other code,
     * including 0, falls through the switch with no toast.
     */
    public static void showTheMsgByResultCode(Context act,int code) {
        switch (code) {
            case 1001: {
                Toast.makeText(act, R.string.error_1001_msg, Toast.LENGTH_SHORT).show();
            }
            break;

            case 2004: {
                Toast.makeText(act, R.string.error_2004_msg, Toast.LENGTH_SHORT).show();
            }
            break;

            case 2005: {
                Toast.makeText(act, R.string.error_2005_msg, Toast.LENGTH_SHORT).show();
            }
            break;

            case 2006: {
                Toast.makeText(act, R.string.error_2006_msg, Toast.LENGTH_SHORT).show();
            }
            break;

            case 2007: {
                Toast.makeText(act, R.string.error_2007_msg, Toast.LENGTH_SHORT).show();
            }
            break;


            case 2008: {
                Toast.makeText(act, R.string.error_2008_msg, Toast.LENGTH_SHORT).show();
            }
            break;
            case 2009: {
                Toast.makeText(act, R.string.error_2009_msg, Toast.LENGTH_SHORT).show();
            }
            break;

            case 2010: {
                Toast.makeText(act, R.string.error_2010_msg, Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }
}
