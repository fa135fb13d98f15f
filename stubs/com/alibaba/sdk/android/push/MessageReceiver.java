// Stand-in for the push SDK: turns a push broadcast into the matching callback.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageReceiver extends BroadcastReceiver {
    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);
    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);
    protected abstract void onMessage(Context context, CPushMessage cPushMessage);
    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);
    protected abstract void onNotificationRemoved(Context context, String messageId);
    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extraMap = intent.getStringExtra("extraMap");
        switch (intent.getAction()) {
            case "com.alibaba.sdk.android.push.NOTIFICATION_OPENED":
                onNotificationOpened(context, title, summary, extraMap);
                break;
            case "com.alibaba.sdk.android.push.NOTIFICATION_CLICKED":
                onNotificationClickedWithNoAction(context, title, summary, extraMap);
                break;
            case "com.alibaba.sdk.android.push.NOTIFICATION_SHOWN":
                onNotification(context, title, summary, toMap(extraMap));
                break;
            case "com.alibaba.sdk.android.push.NOTIFICATION_REMOVED":
                onNotificationRemoved(context, intent.getStringExtra("messageId"));
                break;
            case "com.alibaba.sdk.android.push.NOTIFICATION_IN_APP":
                onNotificationReceivedInApp(context, title, summary, toMap(extraMap), intent.getIntExtra("openType", 0),
                        intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl"));
                break;
            case "com.alibaba.sdk.android.push.MESSAGE":
                onMessage(context, new CPushMessage());
                break;
        }
    }

    // The extra map travels as a JSON string; malformed JSON gives an empty map.
    private static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json == null ? "{}" : json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException ignored) {}
        return map;
    }
}
