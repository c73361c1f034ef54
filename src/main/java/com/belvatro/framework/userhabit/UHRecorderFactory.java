/*
 * Creates recorders: a file-backed default for a directory, one built from a PluginContext, and a
 * foreground forwarder cached in a static field.
 */
package com.belvatro.framework.userhabit;

import com.belvatro.framework.base.AFPBase;

import meri.pluginsdk.PluginContext;

public class UHRecorderFactory {
    private static UHRecorderFG mRecorderFG;
    
    public static IUHRecorder createDefaultRecorder(String dir) {
        return new UHRecorderDefault(dir);
    }

    public static IUHRecorder createFGRecorder(AFPBase afp) {
        // The first AFPBase given wins; later calls return the cached recorder and ignore their
        // argument.
        if (mRecorderFG == null) {
            mRecorderFG = new UHRecorderFG(afp);
        }
        return mRecorderFG;
    }

    public static IUHRecorder createDBRecorder(PluginContext context) {
        return new UHRecorderDB(context);
    }
}
