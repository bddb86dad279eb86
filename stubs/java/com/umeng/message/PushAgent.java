// Stand-in for the push SDK's PushAgent: keeps the app's message and click handlers. With no push
// server here, receive() and click() do what the service does when a message arrives or its
// notification is tapped.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

public class PushAgent {

    private static PushAgent sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler mClickHandler = new UmengNotificationClickHandler();
    private int mNotificationId;

    private PushAgent(Context context) {
        mContext = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new PushAgent(app);
        }
        return sInstance;
    }

    /** Nothing to switch on: receive() and click() always work here. */
    public void enable() {
    }

    /** Called as each screen starts; there is no service to report to. */
    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    /** A message arrives: a "custom" one goes to the message handler, a "notification" one is shown. */
    public void receive(final UMessage msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
                    mMessageHandler.dealWithCustomMessage(mContext, msg);
                } else if (UMessage.DISPLAY_TYPE_NOTIFICATION.equals(msg.display_type)) {
                    Notification notification = mMessageHandler.getNotification(mContext, msg);
                    NotificationManager manager =
                            (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.notify(++mNotificationId, notification);
                }
            }
        });
    }

    /** The notification of a message is tapped: the click handler acts on its after_open. */
    public void click(final UMessage msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (UMessage.NOTIFICATION_GO_CUSTOM.equals(msg.after_open)) {
                    mClickHandler.dealWithCustomAction(mContext, msg);
                } else if (UMessage.NOTIFICATION_GO_ACTIVITY.equals(msg.after_open)) {
                    mClickHandler.openActivity(mContext, msg);
                } else if (UMessage.NOTIFICATION_GO_URL.equals(msg.after_open)) {
                    mClickHandler.openUrl(mContext, msg);
                } else {
                    mClickHandler.launchApp(mContext, msg);
                }
            }
        });
    }
}
