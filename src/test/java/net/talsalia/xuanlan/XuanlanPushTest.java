/*
 * Robolectric tests for the app's push setup and notification clicks. The tests write push keys
 * into the package's application meta-data, then rerun the application's onCreate or its vendor
 * registration. They check which SDK calls happened by reading, in order, the messages the push
 * stubs log under the tag PushStub. The click tests send push broadcasts and read back the
 * "pending" value that the receiver leaves in the "xuanlan_push" preferences.
 */
package net.talsalia.xuanlan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XuanlanPushTest {
    /**
     * Robolectric has already run onCreate once on this application before each test body, so the
     * channel checked first exists without an explicit call.
     */
    private final XuanlanApplication app = (XuanlanApplication) RuntimeEnvironment.getApplication();

    private Bundle metaData() {
        // Returns the mutable meta-data bundle of the shadowed package info; the tests rely on
        // values put here being read by the app's next onCreate or registration call.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private List<String> pushLog() {
        List<String> messages = new ArrayList<>();
        // Keeps only the "PushStub" entries, in logged order, so assertions compare the exact
        // sequence of stubbed SDK calls.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushStub")) messages.add(item.msg);
        return messages;
    }

    @Test
    public void startCreatesChannelAndStartsPushOnlyWithBothKeys() {
        NotificationChannel ch = app.getSystemService(NotificationManager.class).getNotificationChannel("xuanlan_service");
        assertEquals("服务通知", ch.getName());
        assertEquals("反馈答复等服务提醒", ch.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, ch.getImportance());
        assertEquals(Notification.VISIBILITY_PRIVATE, ch.getLockscreenVisibility());
        // After the framework's own onCreate with no push keys in meta-data, push is expected to
        // be off.
        assertFalse(XuanlanApplication.pushConfigured);

        metaData().putString("com.alibaba.app.appkey", "key");
        // A secret of only spaces is expected to count as missing, so no init call is logged.
        metaData().putString("com.alibaba.app.appsecret", "  ");
        app.onCreate();
        assertFalse(XuanlanApplication.pushConfigured);
        assertEquals(List.of(), pushLog());

        metaData().putString("com.alibaba.app.appsecret", "secret");
        app.onCreate();
        assertTrue(XuanlanApplication.pushConfigured);
        // Exactly one init entry: the earlier onCreate with the blank secret logged nothing.
        assertEquals(List.of("init net.talsalia.xuanlan"), pushLog());
    }

    @Test
    public void vendorChannelsRegisterOnceWhenPushIsOnAndTheirKeysAreSet() {
        metaData().putInt("com.huawei.hms.client.appid", 10086);
        metaData().putString("net.talsalia.xuanlan.push.xiaomi.app_id", "mi");
        metaData().putString("net.talsalia.xuanlan.push.xiaomi.app_key", "mikey");
        metaData().putInt("com.vivo.push.app_id", 7);
        metaData().putString("com.vivo.push.api_key", "vivokey");
        metaData().putString("net.talsalia.xuanlan.push.oppo.app_key", "oppo");
        metaData().putString("net.talsalia.xuanlan.push.fcm.send_id", "1");
        metaData().putString("net.talsalia.xuanlan.push.fcm.application_id", "app");
        metaData().putString("net.talsalia.xuanlan.push.fcm.project_id", "project");
        // Runs before the push keys are set, so no vendor registration is expected even though
        // every vendor key is present.
        app.registerVendorChannelsIfNeeded();
        assertEquals(List.of(), pushLog());

        metaData().putString("com.alibaba.app.appkey", "key");
        metaData().putString("com.alibaba.app.appsecret", "secret");
        app.onCreate();
        app.registerVendorChannelsIfNeeded();
        app.registerVendorChannelsIfNeeded();
        // Two calls still give one entry per vendor. No Oppo or Gcm entry is expected with the
        // keys given here, and none for Honor or Meizu, which have no keys.
        assertEquals(List.of("init net.talsalia.xuanlan", "HuaWei", "MiPush mi mikey", "Vivo"), pushLog());
    }

    private String clickThenPending(String action, String extraMap) {
        // The action suffix picks the stub receiver's callback; extraMap travels as a raw JSON
        // string, or as a null extra.
        app.sendBroadcast(new Intent("com.alibaba.sdk.android.push." + action).putExtra("extraMap", extraMap));
        // The broadcast is delivered on the main looper, so it must be idled before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when nothing has been recorded yet.
        return app.getSharedPreferences("xuanlan_push", Context.MODE_PRIVATE).getString("pending", null);
    }

    @Test
    public void clickedNotificationRecordsItsType() {
        // Both the OPENED and CLICKED actions are expected to count as a click.
        assertEquals("feedback_reply", clickThenPending("NOTIFICATION_OPENED", "{\"type\":\"feedback_reply\"}"));
        assertEquals("revisit", clickThenPending("NOTIFICATION_CLICKED", "{\"type\":\"revisit\"}"));
    }

    @Test
    public void otherTypesBadExtrasAndShownNotificationsLeavePendingAsItWas() {
        // Seeds "revisit" so that each later case can show it was left untouched.
        clickThenPending("NOTIFICATION_OPENED", "{\"type\":\"revisit\"}");
        // An unrecognised type keeps the earlier value instead of overwriting or clearing it.
        assertEquals("revisit", clickThenPending("NOTIFICATION_OPENED", "{\"type\":\"promo\"}"));
        assertEquals("revisit", clickThenPending("NOTIFICATION_CLICKED", "{type"));
        assertEquals("revisit", clickThenPending("NOTIFICATION_OPENED", null));
        // SHOWN goes to onNotification rather than a click callback, so even a known type leaves
        // pending unchanged.
        assertEquals("revisit", clickThenPending("NOTIFICATION_SHOWN", "{\"type\":\"feedback_reply\"}"));
    }
}
