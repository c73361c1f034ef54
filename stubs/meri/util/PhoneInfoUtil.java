package meri.util;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the host app's phone information utility.
 */
public class PhoneInfoUtil {
	/** The IMSI of the card in simSlot (0-based), or of the default card for -1; null when none. */
	public static String getImsiForDual(Context context, int simSlot) {
		try {
			TelephonyManager tm = context.getSystemService(TelephonyManager.class);
			if (simSlot >= 0) {
				SubscriptionInfo info = context.getSystemService(SubscriptionManager.class)
						.getActiveSubscriptionInfoForSimSlotIndex(simSlot);
				if (info == null) {
					return null;
				}
				tm = tm.createForSubscriptionId(info.getSubscriptionId());
			}
			return tm.getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
