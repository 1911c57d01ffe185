/*
 * Thin wrapper over android.util.Log that writes every message under one fixed tag, and only in
 * debug builds.
 */
package com.ixvano.android.ocsplib;

import android.util.Log;

class LogUtil {

    /**
     * Read once from BuildConfig, so in release builds every method does nothing.
     */
    private static final boolean IS_LOGGED = BuildConfig.DEBUG;

    private static final String TAG = "OcspLib";

    static void v(String message) {
        if (IS_LOGGED) {
            Log.v(TAG, message);
        }
    }

    static void d(String message) {
        if (IS_LOGGED) {
            Log.d(TAG, message);
        }
    }

    static void i(String message) {
        if (IS_LOGGED) {
            Log.i(TAG, message);
        }
    }

    static void w(String message) {
        if (IS_LOGGED) {
            Log.w(TAG, message);
        }
    }

    static void e(String message) {
        if (IS_LOGGED) {
            Log.e(TAG, message);
        }
    }
}
