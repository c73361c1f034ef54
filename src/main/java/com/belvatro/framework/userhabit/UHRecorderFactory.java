package com.belvatro.framework.userhabit;

import com.belvatro.framework.base.AFPBase;

import meri.pluginsdk.PluginContext;

public class UHRecorderFactory {
    private static UHRecorderFG mRecroderFG;
    
    public static IUHRecorder createDefaultRecorder(String dir) {
        return new UHRecorderDefault(dir);
    }

    /**
     * There is one FG recorder per process. The afp from the first call is kept and later ones are
     * ignored. This check is not synchronized.
     */
    public static IUHRecorder createFGRecorder(AFPBase afp) {
        if (mRecroderFG == null) {
            mRecroderFG = new UHRecorderFG(afp);
        }
        return mRecroderFG;
    }

    public static IUHRecorder createDBRecorder(PluginContext context) {
        return new UHRecorderDB(context);
    }
}
