/*
 * Drives the push library's PushAgent with hand-built UMessage objects and checks what the app
 * shows. A custom message makes a notification only when its action_showAlert extra is "1". A
 * notification message with builder_id 1 uses the app's notification_view layout. A click on a
 * go_custom message shows the custom text as a toast. Each test sends its message to PushAgent and
 * then idles the main looper, so that work posted by the handlers runs before the assertions.
 */
package com.zalvomex.leji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class PushMessageTest extends AppTestCase {

    /**
     * Both fields are read when JUnit creates the test instance, and every test counts
     * notifications through the same shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Idling the main looper runs the handlers' posted work, so notifications and toasts exist
     * when the caller checks them.
     */
    private void receive(UMessage msg) {
        PushAgent.getInstance(app).receive(msg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a custom-display message in which only the showAlert flag varies. The custom text
     * becomes the notification text, and action_msgData carries a JSON payload.
     */
    private static UMessage custom(String showAlert) {
        UMessage msg = new UMessage();
        msg.display_type = UMessage.DISPLAY_TYPE_CUSTOM;
        msg.custom = "新品上架";
        Map<String, String> extra = new HashMap<>();
        extra.put("action_showAlert", showAlert);
        extra.put("action_msgData", "{\"id\":\"7\",\"title\":\"新品\",\"type\":1,\"duration\":2.5}");
        msg.extra = extra;
        return msg;
    }

    /** action_showAlert=1 with action_msgData shows a notification, 0 shows none. */
    @Test
    public void customMessageShowsNotificationOnlyWhenAsked() {
        // The count goes from 0 to exactly 1 across the two messages, so the "0" message produced
        // no notification.
        receive(custom("0"));
        assertEquals(0, notifications.size());

        receive(custom("1"));
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        // The title is the app's name; the custom text becomes the body.
        assertEquals(app.getString(R.string.app_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("新品上架", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent of the content PendingIntent shows that tapping the notification opens
        // HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** builder_id 1 shows the notification in the app's notification_view layout. */
    @Test
    public void builderOneUsesNotificationLayout() {
        UMessage msg = new UMessage();
        msg.display_type = UMessage.DISPLAY_TYPE_NOTIFICATION;
        msg.builder_id = 1;
        msg.title = "设备上线";
        msg.text = "插座已连接";
        receive(msg);

        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals(R.layout.notification_view, shown.contentView.getLayoutId());
        // The RemoteViews are inflated into a throwaway FrameLayout so that their TextViews can be
        // read.
        View view = shown.contentView.apply(app, new FrameLayout(app));
        assertEquals("设备上线", ((TextView) view.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("插座已连接", ((TextView) view.findViewById(R.id.notification_text)).getText().toString());
    }

    /** A click with after_open go_custom shows the message's custom text. */
    @Test
    public void customClickShowsText() {
        UMessage msg = new UMessage();
        msg.after_open = UMessage.NOTIFICATION_GO_CUSTOM;
        msg.custom = "欢迎回来";
        // Sent through click, not receive, which models tapping an already shown notification.
        PushAgent.getInstance(app).click(msg);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("欢迎回来", ShadowToast.getTextOfLatestToast());
    }
}
