package tmsdk.common.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import QQPIM.ConnectType;
import meri.pluginsdk.AbsPi;

/**
 * Stand-in for the host SDK's network utility, on the host app's ConnectivityManager.
 */
public class NetworkUtil {
	public static ConnectType getNetworkType() {
		ConnectivityManager cm = AbsPi.getApplicationContext().getSystemService(ConnectivityManager.class);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return ConnectType.CT_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? ConnectType.CT_WIFI : ConnectType.CT_MOBILE;
	}
}
