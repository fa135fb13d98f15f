// Stand-in for the push SDK: the vendor push server cannot be had here, so register logs its values.
package com.alibaba.sdk.android.push;

import android.app.Application;
import android.util.Log;

public class HonorRegister {
    public static void register(Application application) {
        Log.i("PushStub", "Honor");
    }
}
