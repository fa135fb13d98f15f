/*
 * Handles push SDK callbacks. Only notification opens and no-action clicks are acted on. Both
 * paths parse the extra JSON and store a recognised type under "pending" in the "xuanlan_push"
 * preferences.
 */
package net.talsalia.xuanlan;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

import org.json.JSONObject;

/**
 * 推送回调。
 *
 * 通知被点击时，把业务类型记入 SharedPreferences 的单个 "pending" 键。
 */
public class XuanlanPushReceiver extends MessageReceiver {

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        // extraMap 是 JSON 字符串，业务类型在 "type" 字段
        try {
            // A null extra becomes "{}". optString then returns "", so nothing is stored.
            // Malformed JSON throws, and the catch drops it silently.
            JSONObject extra = new JSONObject(extraMap == null ? "{}" : extraMap);
            String type = extra.optString("type");
            if ("feedback_reply".equals(type) || "revisit".equals(type)) {
                // There is only one slot, so a later open overwrites an earlier one. For example,
                // "revisit" after "feedback_reply" leaves "revisit". apply writes in the
                // background.
                context.getSharedPreferences("xuanlan_push", Context.MODE_PRIVATE)
                        .edit().putString("pending", type).apply();
            }
        } catch (Exception ignore) {}
    }

    /**
     * Delegating keeps both click paths on the same type filter.
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        // 无 action 的点击按 opened 处理。
        onNotificationOpened(context, title, summary, extraMap);
    }

    // 其余回调不做处理。
    @Override protected void onMessage(Context context, CPushMessage cPushMessage) {}
    @Override protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {}
    @Override protected void onNotificationRemoved(Context context, String messageId) {}
    @Override protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {}
}
