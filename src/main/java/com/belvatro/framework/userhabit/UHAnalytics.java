/*
 * Forwards begin-time and user-habit string queries to one static recorder; until setRecorder
 * runs, both getters throw NullPointerException.
 */
package com.belvatro.framework.userhabit;

/**
 * 用户习惯统计的入口，转给当前进程设置的记录器
 */
public class UHAnalytics {
    private static IUHRecorder sRecorder;

    public static void setRecorder(IUHRecorder recorder) {
        sRecorder = recorder;
    }

    public static long getBeginTime() {
        return sRecorder.getTime();
    }

    public static String getUHString(int dataType) {
        return sRecorder.getUHString(dataType);
    }
}
