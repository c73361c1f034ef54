package tmsdk.common.utils;

/**
 * Stand-in for the host SDK's log, on Android's.
 */
public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
