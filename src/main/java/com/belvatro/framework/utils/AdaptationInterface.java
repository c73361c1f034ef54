/*
 * Reports whether the screen keyguard is showing, choosing the API by SDK level: isKeyguardLocked
 * from Jelly Bean on, inKeyguardRestrictedInputMode below it.
 */
package com.belvatro.framework.utils;

import android.app.KeyguardManager;
import android.os.Build;

public final class AdaptationInterface {

    /**
     * 判断手机是否锁屏
     */
    public static boolean isKeyguardLocked(KeyguardManager keyGuard) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return keyGuard.isKeyguardLocked();
        } else {
            return keyGuard.inKeyguardRestrictedInputMode();
        }
    }
}
