/*
 * Wraps android.util.Log in static helpers that use a default tag or a caller-supplied tag. Output
 * is emitted only while the static mLogflag is set by enableLog, and disableLog clears it.
 * Messages longer than 4000 characters are split into chunks before they reach Log.
 */
package com.draviria.e100.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class Logger {
    /**
     * Default tag used by every single-argument helper.
     */
    private static String mLogTag = "HAN";
    /**
     * Starts false, so nothing is logged until enableLog is called.
     */
    private static boolean mLogflag = false;

    private static File mDataLoggerFile;
    private static File mDataLoggerOldFile;
    private static File mDataLoggerDirectory;

    private static Context mContext;

    public static void d(String aLogText) {
        show(Log.DEBUG, mLogTag, aLogText);
    }

    public static void d(String aLogTag, String aLogText) {
        show(Log.DEBUG, aLogTag, aLogText);
    }

    public static void w(String aLogText) {
        show(Log.WARN, mLogTag, aLogText);
    }

    public static void i(String aLogText) {
        show(Log.INFO, mLogTag, aLogText);
    }

    public static void e(String aLogText) {
        show(Log.ERROR, mLogTag, aLogText);
    }

    public static void v(String aLogText) {
        show(Log.VERBOSE, mLogTag, aLogText);
    }

    /**
     * Example with 9000 characters: the total length is logged at INFO regardless of mLogflag,
     * then chunks 0–4000 and 4000–8000 are logged recursively, and the remaining 1000 characters
     * fall through to the switch. A null aLogText throws NullPointerException at length().
     */
    private static void show(int aLogLevel, String aLogTag, String aLogText) {
        int logTextMaxLength = 4000;

        if (aLogText.length() > logTextMaxLength) {
            Log.i("Length ", aLogText.length() + "");
            while (aLogText.length() > logTextMaxLength) {
                // Each chunk is exactly 4000 characters, so the recursive call skips the split
                // branch and goes straight to the switch.
                show(aLogLevel, aLogTag, aLogText.substring(0, logTextMaxLength));
                aLogText = aLogText.substring(logTextMaxLength, aLogText.length());
            }
        }

        // Levels outside the six Log constants are silently dropped by the default case.
        if (mLogflag) {
            switch (aLogLevel) {
                case Log.VERBOSE:
                    Log.v(aLogTag, aLogText);
                    break;

                case Log.DEBUG:
                    Log.d(aLogTag, aLogText);
                    break;

                case Log.INFO:
                    Log.i(aLogTag, aLogText);
                    break;

                case Log.WARN:
                    Log.w(aLogTag, aLogText);
                    break;

                case Log.ERROR:
                    Log.e(aLogTag, aLogText);
                    break;

                case Log.ASSERT:
                    Log.wtf(aLogTag, aLogText);
                    break;

                default:
                    break;
            }
        }
    }

    private static void show(Exception e) {
        try {
            if (mLogflag) {
                e.printStackTrace();
            }
        } catch (NullPointerException npe) {
            show(npe);
        }
    }

    /**
     * Return the new flag value, which is always true here and false in disableLog.
     */
    public static boolean enableLog(){
        mLogflag = true;
        return mLogflag;
    }

    public static boolean disableLog(){
        mLogflag = false;
        return mLogflag;
    }
}
