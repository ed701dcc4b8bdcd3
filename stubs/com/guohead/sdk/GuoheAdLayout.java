// Stand-in for the Guohe ad SDK's ad view: shows a placeholder word, loads no ads.
package com.guohead.sdk;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

public class GuoheAdLayout extends TextView {
    public GuoheAdLayout(Context context) {
        super(context);
        setText("AD");
        Log.d("GuoheAdLayout", "new GuoheAdLayout");
    }
}
