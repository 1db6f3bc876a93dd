// Stand-in for the Baidu Mobile Statistics SDK (com.baidu.mobstat): it records nothing and only lets the app run.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    /**
     * The body is empty, so both flags are ignored, whereas the Baidu SDK starts automatic page
     * tracking.
     */
    public static void autoTrace(Context context, boolean autoTraceActivity, boolean autoTraceFragment) {
    }
}
