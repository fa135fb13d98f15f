// Stand-in for the push SDK: the push service can't be had here, so init records what it was asked.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.util.Log;

public class PushServiceFactory {
    public static void init(Context context) {
        Log.i("PushStub", "init " + context.getPackageName());
    }
}
