/*
 * Rate-limits toasts app-wide through one static timestamp shared by every caller.
 */
package com.yf.smart.weloopx.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static long lastToastTime = 0;

    /**
     * 此方法用来控制Toast的出现频率，避免短时间内多次出现Toast信息
     */
    public static void showToastThrottled(Context context, int resId) {
        long currTime = System.currentTimeMillis();
        // Needs strictly more than 1000 ms, and dropped calls leave the timestamp as is. After a
        // toast at t=5000, calls at 5800 or 6000 are dropped, and one at 6001 shows.
        if (currTime - lastToastTime > 1000) {
            lastToastTime = currTime;
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
