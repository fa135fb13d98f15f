// Stand-in for the push SDK: the vendor push server cannot be had here, so register logs its values.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
        Log.i("PushStub", "Oppo " + appKey + " " + appSecret);
    }
}
