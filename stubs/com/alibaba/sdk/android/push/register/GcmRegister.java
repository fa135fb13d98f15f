// Stand-in for the push SDK: the vendor push server cannot be had here, so register logs its values.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class GcmRegister {
    public static void register(Context context, String sendId, String applicationId, String projectId, String apiKey) {
        Log.i("PushStub", "Gcm " + sendId + " " + applicationId + " " + projectId + " " + apiKey);
    }
}
