// Stand-in for the vendor's update SDK's UmengUpdateAgent. It does nothing: there is no update
// service here, and the app's own version check in HomeActivity is the real update job.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setDefault() {
    }

    public static void update(Context context) {
    }
}
