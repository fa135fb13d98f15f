/*
 * Reads push credentials from the manifest meta-data at startup, starts the push service only when
 * both the app key and secret are non-blank, and on Android 8+ creates the service notification
 * channel. The static pushConfigured flag set in onCreate gates registerVendorChannelsIfNeeded, so
 * that method does nothing until onCreate has run. The method re-reads the meta-data and registers
 * each vendor channel whose values are all present. After one pass completes,
 * vendorChannelsRegistered blocks any further passes.
 */
package net.talsalia.xuanlan;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.sdk.android.push.HonorRegister;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.GcmRegister;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;

public class XuanlanApplication extends Application {
    /**
     * Static and public so other code can check it. It stays false when the meta-data is missing
     * or blank, or when anything in the try block throws.
     */
    public static boolean pushConfigured = false;
    private boolean vendorChannelsRegistered = false;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // 从 manifest meta-data 读取阿里云推送的 appkey / appsecret
            android.content.pm.ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Object appKey = ai.metaData == null ? null : ai.metaData.get("com.alibaba.app.appkey");
            Object appSecret = ai.metaData == null ? null : ai.metaData.get("com.alibaba.app.appsecret");
            // Values are converted with toString and trimmed, so a whitespace-only key such as "
            // " counts as unset, while a number stored in the meta-data still counts as set.
            pushConfigured = appKey != null && !appKey.toString().trim().isEmpty() && appSecret != null && !appSecret.toString().trim().isEmpty();
            // 两者都配置了才初始化推送服务
            if (pushConfigured) PushServiceFactory.init(this);
        } catch (Exception e) {
            // The flag is set before init runs, so if init throws, this reset also turns off
            // vendor registration.
            pushConfigured = false;
        }
        // Android 8+ 创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ch = new NotificationChannel(
                    "xuanlan_service", "服务通知", NotificationManager.IMPORTANCE_DEFAULT);
            ch.setDescription("反馈答复等服务提醒");
            // Private visibility hides the notification content on a secure lock screen.
            ch.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getSystemService(NotificationManager.class).createNotificationChannel(ch);
        }
    }

    // 按需注册厂商推送通道，成功后只注册一次。
    public void registerVendorChannelsIfNeeded() {
        // This unsynchronized check skips the lock once registration is done or push is off.
        if (!pushConfigured || vendorChannelsRegistered) return;
        synchronized (this) {
            // The check repeats under the lock, so two threads that both passed the first check
            // cannot both register.
            if (!pushConfigured || vendorChannelsRegistered) return;
            try {
                android.content.pm.ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                registerVendorChannels(ai);
                // This line is reached only when getApplicationInfo succeeds, because every vendor
                // call catches its own failures. A lookup failure leaves the flag false, so a
                // later call retries, but a failed vendor registration is not retried.
                vendorChannelsRegistered = true;
            } catch (Exception ignored) {}
        }
    }

    /**
     * Returns "" for missing meta-data, a missing key or a whitespace-only value, so callers treat
     * all three as not configured.
     */
    private String meta(android.content.pm.ApplicationInfo ai, String key) {
        Object v = ai.metaData == null ? null : ai.metaData.get(key);
        return v == null ? "" : v.toString().trim();
    }

    /**
     * Each block catches Throwable, which covers errors as well as exceptions, so one channel
     * failing never stops the channels after it.
     */
    private void registerVendorChannels(android.content.pm.ApplicationInfo ai) {
        // 每个厂商只有在对应 meta-data 配置齐全时才注册，失败不影响其他通道。
        if (!meta(ai, "com.huawei.hms.client.appid").isEmpty()) {
            try { HuaWeiRegister.register(this); } catch (Throwable ignored) {}
        }
        if (!meta(ai, "com.hihonor.push.app_id").isEmpty()) {
            try { HonorRegister.register(this); } catch (Throwable ignored) {}
        }
        String miId = meta(ai, "net.talsalia.xuanlan.push.xiaomi.app_id");
        String miKey = meta(ai, "net.talsalia.xuanlan.push.xiaomi.app_key");
        if (!miId.isEmpty() && !miKey.isEmpty()) {
            try { MiPushRegister.register(this, miId, miKey); } catch (Throwable ignored) {}
        }
        String oppoKey = meta(ai, "net.talsalia.xuanlan.push.oppo.app_key");
        String oppoSecret = meta(ai, "net.talsalia.xuanlan.push.oppo.app_secret");
        if (!oppoKey.isEmpty() && !oppoSecret.isEmpty()) {
            try { OppoRegister.register(this, oppoKey, oppoSecret); } catch (Throwable ignored) {}
        }
        // VIVO 注册不带参数，这里只检查 manifest 内 com.vivo.push.* 是否已配置。
        if (!meta(ai, "com.vivo.push.app_id").isEmpty() && !meta(ai, "com.vivo.push.api_key").isEmpty()) {
            try { VivoRegister.register(this); } catch (Throwable ignored) {}
        }
        String mzId = meta(ai, "net.talsalia.xuanlan.push.meizu.app_id");
        String mzKey = meta(ai, "net.talsalia.xuanlan.push.meizu.app_key");
        if (!mzId.isEmpty() && !mzKey.isEmpty()) {
            try { MeizuRegister.register(this, mzId, mzKey); } catch (Throwable ignored) {}
        }
        String fcmSendId = meta(ai, "net.talsalia.xuanlan.push.fcm.send_id");
        String fcmApplicationId = meta(ai, "net.talsalia.xuanlan.push.fcm.application_id");
        String fcmProjectId = meta(ai, "net.talsalia.xuanlan.push.fcm.project_id");
        String fcmApiKey = meta(ai, "net.talsalia.xuanlan.push.fcm.api_key");
        // All four values are required. If any one is blank, this channel is skipped.
        if (!fcmSendId.isEmpty() && !fcmApplicationId.isEmpty() && !fcmProjectId.isEmpty() && !fcmApiKey.isEmpty()) {
            try { GcmRegister.register(this, fcmSendId, fcmApplicationId, fcmProjectId, fcmApiKey); } catch (Throwable ignored) {}
        }
    }
}
