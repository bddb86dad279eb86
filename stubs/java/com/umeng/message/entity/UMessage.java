// Stand-in for the push SDK's UMessage: one pushed message, as plain public fields.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {

    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";
    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    public static final String NOTIFICATION_GO_APP = "go_app";
    public static final String NOTIFICATION_GO_URL = "go_url";
    public static final String NOTIFICATION_GO_ACTIVITY = "go_activity";
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    /** "notification" or "custom". */
    public String display_type;
    public String title;
    public String text;
    public String ticker;
    public String custom;
    public Map<String, String> extra;
    public int builder_id;
    /** What a click does: "go_app", "go_url", "go_activity" or "go_custom". */
    public String after_open;
    /** Class name of the activity opened for "go_activity". */
    public String activity;
    /** Address opened for "go_url". */
    public String url;

    public UMessage() {
    }
}
