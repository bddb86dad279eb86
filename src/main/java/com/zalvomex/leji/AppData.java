/*
 * Application subclass that, when the process starts, registers social-sharing platform
 * credentials, enables the push agent, starts anonymous feedback and installs handlers for
 * incoming push messages and notification taps. Custom messages are handled in a posted Runnable:
 * the message's extra map decides whether a system notification that opens HomeActivity is posted,
 * and its JSON payload is parsed into a BannnerListRequest.BannnerListItem first. Messages with
 * builder_id 1 get a custom RemoteViews layout, and every other id falls back to the SDK default.
 * The static sContext is set in onCreate and returned by getInstance.
 */
package com.zalvomex.leji;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.google.gson.Gson;
import com.zalvomex.leji.utils.ConstantUtils;
import com.zalvomex.leji.utils.LogUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;

import java.util.Map;

public class AppData extends Application {

	/**
	 * Set in onCreate to the running Application object and returned by getInstance.
	 */
	private static AppData sContext; // 单例模式
	/**
	 * 通知key
	 */
	private static final String SHOW_NOTIFICATION_KEY = "action_showAlert";
	/**
	 * Key in msg.extra whose value is the JSON text of one BannnerListItem.
	 */
	private static final String SHOW_MSG_KEY = "action_msgData";
	/**
	 * Serves as both the notification id and its number; because the id is fixed, each new notify
	 * call replaces the previous notification instead of adding another.
	 */
	private static final int NOTIFICATION_FLAG = 1;
	/** 微信 **/
	public static String WX_APPID = "YOUR_WX_APPID";
	public static String WX_APPSECRET = "YOUR_WX_APPSECRET";
	/** 新浪微博 **/
	public static String SINA_KEY = "YOUR_SINA_KEY";
	public static String SINA_APPSECRET = "YOUR_SINA_APPSECRET";
	/** qq **/
	public static String QQ_KEY = "YOUR_QQ_KEY";
	public static String QQ_APPSECRET = "YOUR_QQ_APPSECRET";
	/** YW **/
	public static String ALI_APPSECRET = "YOUR_ALI_APPKEY";

    /**
     * Instance field, so the anonymous handler classes below read it through the enclosing
     * AppData.
     */
    private String TAG = "AppData";

	// 初始化分享平台数据

	{
		// Instance initializer, run while the object is constructed and before onCreate, so the
		// platforms are configured with whatever the static key fields hold at that moment;
		// changing those fields later does not reconfigure them.
		PlatformConfig.setWeixin(WX_APPID, WX_APPSECRET);
		// 微信 appid appsecret
		PlatformConfig.setSinaWeibo(SINA_KEY, SINA_APPSECRET);
		// 新浪微博 appkey appsecret
		PlatformConfig.setQQZone(QQ_KEY, QQ_APPSECRET);
		// QQ和Qzone appid appkey
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that getInstance returns this object from here on.
		sContext = this;

		final PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		FeedbackAPI.initAnnoy(this, ALI_APPSECRET);

		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				// new Handler() attaches to the Looper of the thread calling
				// dealWithCustomMessage, so the body runs later on that thread rather than inline.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						if (ConstantUtils.ISDEBUG) LogUtils.d(TAG, "dealWithCustomMessage msg = " + msg.custom);
						if (ConstantUtils.ISDEBUG) LogUtils.d(TAG, "dealWithCustomMessage title = " + msg.title);
						if (ConstantUtils.ISDEBUG) LogUtils.d(TAG, "dealWithCustomMessage extra = " + msg.extra);
						// Parsing and posting share one try block: a missing or non-numeric
						// action_showAlert value (Integer.valueOf throws NumberFormatException) or
						// bad JSON aborts the whole notification, and the exception is only logged
						// in debug builds.
						try {
							Gson gson = new Gson();
                            Map<String, String> pushExtra = msg.extra;
							Intent intent = new Intent(AppData.this, HomeActivity.class);
							if (pushExtra != null) {
								// 通知栏提示
								boolean showNotification = (Integer.valueOf(pushExtra.get(SHOW_NOTIFICATION_KEY)) == 1);
								if (ConstantUtils.ISDEBUG) LogUtils.d(TAG, "showNotification  = " + showNotification);
								if (ConstantUtils.ISDEBUG) LogUtils.d(TAG, "map.get(SHOW_MSG_KEY) != null  = " + (pushExtra.get(SHOW_MSG_KEY) != null));
								// Both conditions must hold; showNotification true without an
								// action_msgData entry posts nothing.
								if (showNotification && pushExtra.get(SHOW_MSG_KEY) != null) {
                                    String pushMsgData = pushExtra.get(SHOW_MSG_KEY);
                                    if (pushMsgData.indexOf("null") != -1) {
                                        pushMsgData.replace("null", "");
                                    }
                                    // Gson maps JSON fields by name onto BannnerListItem;
                                    // malformed JSON throws here, before any notification is
                                    // built, so none is shown.
                                    BannnerListRequest.BannnerListItem myMsgData = gson.fromJson(pushMsgData, BannnerListRequest.BannnerListItem.class);

									NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
									// Request code 0 and flags 0; the intent opens HomeActivity
									// with no extras.
									PendingIntent pendingIntent = PendingIntent.getActivity(AppData.this, 0, intent, 0);
									// Ticker and body text both come from msg.custom, while the
									// title is always the app name.
									Notification mNotification = new Notification.Builder(AppData.this)
                                            // Set the icon
											.setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(AppData.this.getResources(), R.mipmap.ic_launcher))
                                                    // status bar title
											.setTicker(msg.custom)
                                                    // The title of the
                                                    // notification
											.setContentTitle(AppData.this.getString(R.string.app_name))
                                                    // The
                                                    // message for
                                                    // the
                                                    // notification
											.setContentText(msg.custom).setContentIntent(pendingIntent)
                                                    // The how
                                                    // many items
                                                    // have to do
                                                    // with this
                                                    // notification
											.setNumber(NOTIFICATION_FLAG).getNotification();
									// FLAG_AUTO_CANCEL removes the notification once the user taps
									// it.
									mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                                    // 点击自动取消通知栏
									mNotificationManager.notify(NOTIFICATION_FLAG, mNotification);
								}
							}
						} catch (Exception e) {
							if (ConstantUtils.ISDEBUG) LogUtils.d(TAG, "dealWithCustomMessage Exception = " + e);
						}
					}
				});
			}

			@Override
			public Notification getNotification(Context context, UMessage uMessage) {
				// builder_id arrives with each message; only the value 1 selects the custom
				// layout.
				switch (uMessage.builder_id) {
				case 1:
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
					// 自定义通知栏布局
					RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
					myNotificationView.setTextViewText(R.id.notification_title, uMessage.title);
					myNotificationView.setTextViewText(R.id.notification_text, uMessage.text);
					myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, uMessage));
					myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, uMessage));

					// setContent replaces the standard layout, but the builder still gets its own
					// small icon for the status bar; setAutoCancel matches the flag used for
					// custom messages.
					builder.setContent(myNotificationView).setSmallIcon(getSmallIconId(context, uMessage)).setTicker(uMessage.ticker).setAutoCancel(true);
					return builder.build();
				default:
					// 默认为0，若填写的builder_id并不存在，也使用默认。
					return super.getNotification(context, uMessage);
				}
			}
		};
		mPushAgent.setMessageHandler(messageHandler);
		// Each override except dealWithCustomAction calls super first, so the SDK's default open,
		// URL and launch behaviour is kept and only a log line is added.
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				// A custom action shows msg.custom as a long toast instead of opening anything.
				Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
					LogUtils.d(TAG, "dealWithCustomAction  ");
			}

			@Override
			public void openActivity(Context context, UMessage uMessage) {
				super.openActivity(context, uMessage);
					LogUtils.d(TAG, "openActivity  ");
			}

			@Override
			public void openUrl(Context context, UMessage uMessage) {
				super.openUrl(context, uMessage);
					LogUtils.d(TAG, "openUrl  ");
			}

			@Override
			public void launchApp(Context context, UMessage uMessage) {
				super.launchApp(context, uMessage);
					LogUtils.d(TAG, "launchApp  ");
			}

		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);

	}

	/**
	 * After onCreate has run, returns the Application object stored there.
	 */
	public static AppData getInstance() {
		if (sContext == null) {
			sContext = new AppData();
		}
		return sContext;
	}

}
