/*
 * Reads the install channel name from the first line of the channel.dat asset and caches it in a
 * static field after the first non-empty read.
 */
package com.belvatro.framework.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SystemTool {
    @SuppressWarnings("unused")
    private static final String mModule = "SystemTool";
    public static final String CHANNEL_FILE_NAME = "channel.dat";
    private static String mChannel = null;

    // 读取渠道文件
    public static String getChannel(Context aContext) {
        // A cached value skips the asset read. With a null context or a missing asset, vRet stays
        // null.
        String vRet = mChannel;
        if (vRet == null) {
            if (aContext != null) {
                AssetManager vManager = aContext.getAssets();
                if (vManager != null) {
                    InputStream vInputStream = null;
                    BufferedReader vBufRd = null;
                    try {
                        vInputStream = vManager.open(CHANNEL_FILE_NAME);
                        if (vInputStream != null) {
                            // The reader is opened as UTF-8 with an 8 KB buffer, and only the
                            // first line is kept.
                            vBufRd = new BufferedReader(new InputStreamReader(vInputStream, "utf-8"), 1024 * 8);
                            if (vBufRd != null) {
                                vRet = vBufRd.readLine();
                                vBufRd.close();
                            }
                            vInputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only non-empty values are cached. "UNKNOWN" is returned but not stored, so later
            // calls retry the asset.
            if (vRet != null && vRet.length() > 0) {
                mChannel = vRet;
            } else {
                vRet = "UNKNOWN";
            }
        }
        return vRet;
    }

}
