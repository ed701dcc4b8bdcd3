// Stand-in for the Guohe ad SDK's manager: logs its calls, does nothing more.
package com.guohead.sdk;

import android.content.Context;
import android.util.Log;

public class GuoheAdManager {
    public static void init(String appKey) {
        Log.d("GuoheAdManager", "init " + appKey);
    }

    public static void finish(Context context) {
        Log.d("GuoheAdManager", "finish");
    }
}
