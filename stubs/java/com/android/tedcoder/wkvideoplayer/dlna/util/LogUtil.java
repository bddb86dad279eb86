// Stand-in for the video player library's LogUtil: debug logging through android.util.Log.
package com.android.tedcoder.wkvideoplayer.dlna.util;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
