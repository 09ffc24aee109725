// Stand-in for Tencent YSDK (not available here): the Activity that WeChat starts with its answer.
// It hands the answer on to nothing and closes.
package com.tencent.ysdk.module.user.impl.wx;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class YSDKWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("YSDKWXEntryActivity", "WeChat answer: " + getIntent());
        finish();
    }
}
