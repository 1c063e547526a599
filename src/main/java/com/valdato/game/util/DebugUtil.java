/*
 * Two debug outputs: a short toast on the screen and a debug-level log line under the WordSearch
 * tag.
 */
package com.valdato.game.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class DebugUtil {
    private static final String TAG = "WordSearch";

    public static void alert(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void println(String message) {
        Log.d(TAG, message);
    }
}
