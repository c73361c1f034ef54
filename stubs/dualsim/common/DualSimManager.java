package dualsim.common;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

/**
 * Stand-in for the host SDK's dual-SIM manager, on TelephonyManager and SubscriptionManager.
 */
public class DualSimManager {
	private static DualSimManager sInstance;
	private Context mContext;

	public static synchronized DualSimManager getSinglgInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DualSimManager();
		}
		sInstance.mContext = context;
		return sInstance;
	}

	/** True on a phone with two or more SIM slots. */
	public boolean isNeedLoadNetworkManager() {
		return mContext.getSystemService(TelephonyManager.class).getActiveModemCount() > 1;
	}

	/** The 1-based slot of the card that carries mobile data, or -1. */
	public int getActiveDataTrafficSimID(Context context) {
		SubscriptionInfo info = context.getSystemService(SubscriptionManager.class)
				.getActiveSubscriptionInfo(SubscriptionManager.getDefaultDataSubscriptionId());
		return info == null ? -1 : info.getSimSlotIndex() + 1;
	}

	/** The 0-based slots that hold a ready card. */
	public ArrayList<Integer> getAvailableSimPosList(Context context) {
		TelephonyManager tm = context.getSystemService(TelephonyManager.class);
		ArrayList<Integer> slots = new ArrayList<Integer>();
		for (int i = 0; i < tm.getActiveModemCount(); i++) {
			if (tm.getSimState(i) == TelephonyManager.SIM_STATE_READY) {
				slots.add(i);
			}
		}
		return slots;
	}
}
