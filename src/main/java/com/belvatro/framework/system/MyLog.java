package com.belvatro.framework.system;

import android.content.Context;
import android.util.Log;

import com.belvatro.framework.utils.SystemTool;

/**
 * All output is gated by the static DEBUG flag. It is false until InitMyLogDebug sets it, and tags
 * are wrapped as ">>module<<".
 */
public class MyLog {
    // 是否打印输出

    private static boolean DEBUG = false;


    public static boolean isDEBUG() {
        return DEBUG;
    }

    /**
     * 输出 LOG
     * 
     * @param strModule
     *            模块名
     * @param strErrMsg
     *            输出log语句
     */
    public static void w(String strModule, String strErrMsg) {
        // When DEBUG is false nothing is logged, but callers still build the message strings.
        if (DEBUG) {
            Log.w(">>" + strModule + "<<", strErrMsg);
        }
    }

    /**
     * 输出 Error LOG
     * 
     * @param strModule
     *            模块名
     * @param strErrMsg
     *            输出log语句
     */
    public static void e(String strModule, String strErrMsg) {
        if (DEBUG) {
            Log.e(">>" + strModule + "<<", strErrMsg);
        }
    }

    /**
     * 输出 Debug LOG
     * 
     * @param strModule
     *            模块名
     * @param strErrMsg
     *            输出log语句
     */
    public static void d(String strModule, String strErrMsg) {
        if (DEBUG) {
            Log.d(">>" + strModule + "<<", strErrMsg);
        }
    }

    /**
     * 输出 LOG
     * 
     * @param strModule
     *            	模块名
     * @param strErrMsg
     *            	输出log语句
     */
    public static void i(String strModule, String strErrMsg) {
        if (DEBUG) {
        	Log.i(">>" + strModule + "<<", strErrMsg);
        }
    }

    /**
     * 输出 VERBOSE LOG
     * 
     * @param strModule
     *            	模块名
     * @param strErrMsg
     *            	输出log语句
     */
    public static void v(String strModule, String strErrMsg) {
        if (DEBUG) {
        	Log.v(">>" + strModule + "<<", strErrMsg);
        }
    }

    /**
     * 设置是否打印输出 (根据渠道号)
     * 
     * @param context
     * 
     */
    public static boolean InitMyLogDebug(Context context) {
        // The channel is compared without case against two fixed values. A null or other channel
        // turns logging off, and each call overwrites the flag.
        String vChannel = SystemTool.getChannel(context);
        if ((vChannel != null)
                && (vChannel.equalsIgnoreCase("debug") || vChannel.equalsIgnoreCase("123456"))) {
            DEBUG = true;
        } else {
            DEBUG = false;
        }
        return DEBUG;
    }
}
