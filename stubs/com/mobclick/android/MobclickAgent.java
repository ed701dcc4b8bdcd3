// Stand-in for the Mobclick analytics SDK: logs its calls, sends nothing.
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onError(Context context) {
        Log.d("MobclickAgent", "onError");
    }

    public static void onResume(Context context) {
        Log.d("MobclickAgent", "onResume");
    }

    public static void onPause(Context context) {
        Log.d("MobclickAgent", "onPause");
    }
}
