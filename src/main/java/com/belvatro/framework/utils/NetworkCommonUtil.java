/*
 * Answers SIM questions through the DualSimManager singleton. isSimExist and getIMSI first
 * normalize their slot with filterSimslot, so on a single-SIM device they always work with slot
 * -1.
 */
package com.belvatro.framework.utils;

import android.content.Context;

import dualsim.common.DualSimManager;

import java.util.ArrayList;

import meri.pluginsdk.AbsPi;
import meri.util.PhoneInfoUtil;

public class NetworkCommonUtil {
	private static final String TAG = "NetworkCommonUtil";

	private static final int TYPE_UNKNOWN = -1;
	private static final int TYPE_INT = 1;
	private static final int TYPE_STRING = 2;
	private static final int TYPE_BOOLEAN = 3;
	private static final int TYPE_LONG = 4;
	private static final int TYPE_FLOAT = 5;

	private static final String FIRST_PRE = "fst_";

	/**
	 * 是否是双卡网络 true：为双卡 false:单卡
	 */
	public static boolean isDualNetwork() {
		return DualSimManager.getSinglgInstance(AbsPi.getApplicationContext())
				.isNeedLoadNetworkManager();
	}

	/**
	 * 获取当前活动卡
	 */
	public static int getActiveSim() {
		int activesim = -1;
		if (isDualNetwork()) {
			int activeID = DualSimManager.getSinglgInstance(AbsPi.getApplicationContext()).getActiveDataTrafficSimID(
					AbsPi.getApplicationContext());
			// Maps the manager's SIM ids to slot indexes: 2 gives 1 and 1 gives 0. Any other id,
			// or a single-SIM device, gives -1.
			if (2 == activeID) {
				return 1;
			}
			if (1 == activeID) {
				return 0;
			}
		}
		return activesim;
	}

	/**
	 * 是否有卡
	 */
	public static boolean isSimExist(Context context, int simSlot) {
		simSlot = filterSimslot(simSlot);
		try {
			ArrayList<Integer> availableSimSlots = DualSimManager.getSinglgInstance(context).getAvailableSimPosList(
					context);
			// After filtering, -1 occurs only on a single-SIM device, where any available slot
			// means a card is present.
			if (-1 == simSlot) {
				if (availableSimSlots.size() > 0)
					return true;
				else
					return false;
			}
			// contains autoboxes the int and compares by value. A slot that is not listed falls
			// back to reading its IMSI, and any exception gives false.
			if (availableSimSlots.contains(simSlot)) {
				return true;
			} else {
				String imsi = getIMSI(simSlot, context);
				if (null == imsi || imsi.equals("000000000000000"))
					return false;
				else
					return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取IMSI
	 */
	public static String getIMSI(int simSlot, Context context) {
		simSlot = filterSimslot(simSlot);
		return PhoneInfoUtil.getImsiForDual(context, simSlot);
	}

	/**
	 * 判断是是否为双卡手机，如果不是双卡手机返回-1，是返回传进去的值（传入-1时返回0）
	 */
	public static int filterSimslot(int simslot) {
		// Examples: on a dual-SIM device -1 becomes 0 and 1 stays 1; on a single-SIM device any
		// input becomes -1.
		if (isDualNetwork()) {
			if (-1 == simslot) {
				simslot = 0;
			}
		} else {
			simslot = -1;
		}
		return simslot;
	}

	/**
	 * 获得对象类型
	 */
	private static int getObjType(Object obj) {
		if (obj == null) {
			return TYPE_UNKNOWN;
		}
		// Only the five listed boxed types get a code. Null or any other type, such as Double,
		// gives TYPE_UNKNOWN.
		if (obj instanceof Integer) {
			return TYPE_INT;
		} else if (obj instanceof String) {
			return TYPE_STRING;
		} else if (obj instanceof Boolean) {
			return TYPE_BOOLEAN;
		} else if (obj instanceof Long) {
			return TYPE_LONG;
		} else if (obj instanceof Float) {
			return TYPE_FLOAT;
		}
		return TYPE_UNKNOWN;
	}
}
