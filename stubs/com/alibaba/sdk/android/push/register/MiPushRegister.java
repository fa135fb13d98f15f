// Stand-in for the push SDK: the vendor push server cannot be had here, so register logs its values.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class MiPushRegister {
    public static void register(Context context, String appId, String appKey) {
        Log.i("PushStub", "MiPush " + appId + " " + appKey);
    }
}
