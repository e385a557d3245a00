package com.telnelia.vsofopay;

import android.util.Log;

/**
 * 日志工具类
 */
class AppLog {

    /**
     * 日志开关
     */
    private static boolean enabled = false;

    /**
     * Send an ERROR log message.
     *
     * @param tag
     *            logcat tag
     * @param msg
     *            message.
     */
    static void error(String tag, String msg) {
        // All five methods drop the message while enabled is false. Nothing in this class ever
        // sets it to true, so output only appears once its initial value is changed.
        if (enabled) {
            // tag and msg go straight to android.util.Log without any formatting.
            Log.e(tag, msg);
        }
    }

    /**
     * Send an WARNING log message.
     *
     * @param tag
     *            logcat tag
     * @param msg
     *            message.
     */
    static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    /**
     * Send an DEBUG log message.
     *
     * @param tag
     *            logcat tag
     * @param msg
     *            message.
     */
    static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * Send an VERBOSE log message.
     *
     * @param tag
     *            logcat tag
     * @param msg
     *            message.
     */
    static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    /**
     * Send an INFO log message.
     *
     * @param tag
     *            logcat tag
     * @param msg
     *            message.
     */
    static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }
}
