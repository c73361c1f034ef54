/*
 * Reads device facts for plug-ins: the app's version, the IMEI, the SIM IMSIs and the default
 * card's operator, plus a stored user id and native library loading. The version, IMEI and library
 * calls return a fallback instead of throwing. Operator matching compares an IMSI's leading digits
 * with the three prefix tables.
 */
package com.belvatro.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import dualsim.common.DualSimManager;

import java.util.ArrayList;

import meri.pluginsdk.PluginContext;
import meri.util.PhoneInfoUtil;

public class SystemUtil {
	// 运营商的IMSI前缀(MCC+MNC)
	private static final String[] CMCC = { "46000", "46002", "46004", "46007", "46008" };
	private static final String[] CUCC = { "46001", "46006", "46009" };
	private static final String[] CTCC = { "46003", "46005", "46011" };

	public static String getVersionNM(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCD(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * Any failure, such as the package not being found, becomes null, which the two callers turn
	 * into "" and 0.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getIMEI(Context context) {
		try {
			// getSystemService may return null, and getImei throws SecurityException without the
			// phone permission; both cases, like a null IMEI, end in "".
			String imei = context.getSystemService(TelephonyManager.class).getImei();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDefaultImsi(Context context) {
		return PhoneInfoUtil.getImsiForDual(context, -1);
	}

	/**
	 * 各张在位SIM卡的IMSI
	 */
	public static ArrayList<String> getImsi(Context context) {
		ArrayList<String> imsis = new ArrayList<String>();
		// Queries only the slots reported as available and leaves out null or empty IMSIs, so the
		// list may be empty but never holds blanks.
		for (int slot : DualSimManager.getSinglgInstance(context).getAvailableSimPosList(context)) {
			String imsi = PhoneInfoUtil.getImsiForDual(context, slot);
			if (imsi != null && imsi.length() > 0) {
				imsis.add(imsi);
			}
		}
		return imsis;
	}

	/**
	 * 电信卡的IMSI，没有电信卡时为null
	 */
	public static String getTelOperatorsImsi(Context context) {
		// Returns the first IMSI in slot order that matches a CTCC prefix.
		for (String imsi : getImsi(context)) {
			if (isOperator(imsi, CTCC)) {
				return imsi;
			}
		}
		return null;
	}

	/**
	 * 默认卡的运营商，见SystemDef.OperatorType
	 */
	public static int getDefaultOperator(Context context) {
		String imsi = getDefaultImsi(context);
		// Tables are tried in the order CMCC, CUCC, CTCC; for example, 460030123456789 matches no
		// CMCC or CUCC prefix and gives OPERATOR_CTCC, while a null IMSI gives OPERATOR_DEFAULT.
		if (isOperator(imsi, CMCC)) {
			return SystemDef.OperatorType.OPERATOR_CMCC;
		} else if (isOperator(imsi, CUCC)) {
			return SystemDef.OperatorType.OPERATOR_CUCC;
		} else if (isOperator(imsi, CTCC)) {
			return SystemDef.OperatorType.OPERATOR_CTCC;
		}
		return SystemDef.OperatorType.OPERATOR_DEFAULT;
	}

	private static boolean isOperator(String imsi, String[] prefixes) {
		if (imsi != null) {
			for (String prefix : prefixes) {
				if (imsi.startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * RequestUtil.saveUserId保存的用户id
	 */
	public static String getExtId(PluginContext piContext) {
		return piContext.getPiInstance().getPiApplicationContext()
				.getSharedPreferences("net", Context.MODE_PRIVATE).getString("userId", "");
	}

	public static boolean loadLib(Context context, String libName) {
		try {
			// Throwable is caught because a missing library raises UnsatisfiedLinkError, which is
			// an Error and not an Exception.
			System.loadLibrary(libName);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
