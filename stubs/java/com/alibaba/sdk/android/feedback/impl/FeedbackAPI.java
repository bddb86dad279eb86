// Stand-in for the feedback SDK's FeedbackAPI: keeps the app key and opens a plain feedback screen.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

public class FeedbackAPI {

    private static Application sApplication;
    private static String sAppKey;

    public static void initAnnoy(Application application, String appKey) {
        sApplication = application;
        sAppKey = appKey;
    }

    public static void openFeedbackActivity(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
