/*
 * Keeps the networking layer's shared static state and helpers. Init fills the endpoint URL, user
 * id, IMSI and common client parameters. SCRequest then reads URL, USER_ID, REQUEST_VER,
 * CACHE_TIME and COM_PARAMETERS from here when it builds headers, bodies and cache entries. The
 * zip and encrypt helpers wrap SslUtileExt and turn an SslException into an empty string, so
 * callers carry on with "". Init must run before getUserId, saveUserId or getCommonParams, because
 * those depend on piApplicationContext and COM_PARAMETERS being set.
 */
package com.belvatro.framework.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvatro.framework.system.MyLog;
import com.belvatro.framework.userhabit.UHAnalytics;
import com.belvatro.framework.utils.SslException;
import com.belvatro.framework.utils.SslUtileExt;
import com.belvatro.framework.utils.SystemTool;
import com.belvatro.framework.utils.SystemUtil;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import meri.pluginsdk.PiApplicationContext;
import meri.pluginsdk.PluginContext;

public class RequestUtil {
    static String[] PUSH_INDEXES;
    public static boolean isInited = false;
    /**
     * SCRequest's constructor reads this value, so a request built before Init goes to this
     * initial endpoint.
     */
    public static String URL = "http://api.service.example/test.cgi";
    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3,600,000). SCRequest passes it to
     * CustomHttpHeaderParser when it caches a parsed response.
     */
    static long CACHE_TIME = 60L * 60 * 1000;
    /**
     * Sent as the UserID header. Init first sets it from SystemUtil.getExtId, and saveUserId later
     * overwrites it.
     */
    public static String USER_ID = "";
    public static String IMSI = "";
    /**
     * Sent as the RequestVer header. SCRequest uses the simple encryption for any value above 2,
     * which the default of 3 satisfies.
     */
    public static int REQUEST_VER = 3;
    private static PiApplicationContext piApplicationContext;
    static CommonParameters COM_PARAMETERS;

    public static synchronized void Init(PluginContext piContext) {
        piApplicationContext = piContext.getPiInstance().getPiApplicationContext();
        IMSI = getIMSI(piApplicationContext);
        USER_ID = SystemUtil.getExtId(piContext);
        COM_PARAMETERS = initCommonParameters(piContext);
        String channel = SystemTool.getChannel(piContext.mAppContext);
        // The channel is compared without regard to case, so "DEBUG" or "123456" picks test.cgi.
        // Any other channel, or a null one, picks security.cgi.
        if (channel != null
                && (channel.equalsIgnoreCase("debug") || channel.equalsIgnoreCase("123456"))) {
            URL = "http://api.service.example/test.cgi";
        } else {
            URL = "http://api.service.example/security.cgi";
        }
        // Set last, so the flag stays false if any earlier step throws.
        isInited = true;
    }

    public static String getZipData(String data) {
        try {
            // Passes the string's char count as the length. Only SslException is caught, so null
            // data throws NullPointerException out of this method.
            return SslUtileExt.getInstance().data_to_compress(data, data.length());
        } catch (SslException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getUnzipData(String data) {
        try {
            return SslUtileExt.getInstance().data_to_uncompress(data);
        } catch (SslException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getEncryptedData(String data) {
        if(SslUtileExt.getInstance().CPri==null){
            MyLog.e("KEY", "null");
        }else{
            MyLog.e("KEY", "loaded");
        }
        try {
            // Uses the key held in CPri together with its length. An SslException yields "", which
            // the caller still sends on.
            return SslUtileExt.getInstance().data_to_encrypt_with_key(SslUtileExt.getInstance().CPri, SslUtileExt.getInstance().CPri.length(), data);
        } catch (SslException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDecryptedData(String data) {
        try {
            return SslUtileExt.getInstance().data_to_decrypt_with_key(SslUtileExt.getInstance().CPri, SslUtileExt.getInstance().CPri.length(), data, data.length());
        } catch (SslException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getEncryptedDataSimple(String data){
        try {
            // Catches every Exception, including one from null input, and returns "" in that case.
            return SslUtileExt.getInstance().data_to_encrypt(data);
        } catch (Exception e1) {
            return "";
        }
    }

    public static String getDecryptedDataSimple(String data){
        try {
            return SslUtileExt.getInstance().data_to_decrypt(data, data.length());
        } catch (Exception e1) {
            return "";
        }
    }
    
    private static String getIMSI(Context context) {
        return SystemUtil.getDefaultImsi(context);
    }

    public static String getUserId() {
        // Reads the persisted id ("" if none), which can differ from USER_ID: Init sets that field
        // from getExtId until saveUserId replaces it.
        SharedPreferences sp = piApplicationContext
                .getSharedPreferences("net", Context.MODE_PRIVATE);
        return sp.getString("userId", "");
    }

    public static void clearUserId() {
        saveUserId("");
    }

    public static void saveUserId(String userId) {
        SharedPreferences sp = piApplicationContext
                .getSharedPreferences("net", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userId", userId);
        // commit writes synchronously before the id is mirrored into USER_ID. This lets the next
        // request's header carry the new id at once.
        editor.commit();
        USER_ID = userId;
    }

    public static CommonParameters initCommonParameters(PluginContext context) {
        COM_PARAMETERS = new CommonParameters(context);
        return COM_PARAMETERS;
    }
    
    private static String[] initPushList(Context context) {
        String config = "";
        try {
            // With no telecom IMSI, the whole push_no_telecom.config file becomes one element.
            // Otherwise push.config is split on commas, so "a,b,c" gives three entries. Any
            // failure, such as a missing asset, gives an empty array.
            String tele = SystemUtil.getTelOperatorsImsi(context);
            if (tele == null) {
                InputStream inputStream = context.getResources().getAssets()
                        .open("push_no_telecom.config");
                config = getPushListString(inputStream);
                return new String[] {
                    config
                };
            }
            InputStream inputStream = context.getResources().getAssets().open("push.config");
            config = getPushListString(inputStream);
            return config.split(",");
        } catch (Exception e) {
            e.printStackTrace();
            return new String[] {};
        }
    }
    
    private static String getPushListString(InputStream inputStream) {
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] data = new byte[4096];
            int count = -1;
            // Copies 4096-byte chunks until read returns -1, then decodes all the bytes at once as
            // UTF-8.
            while ((count = inputStream.read(data, 0, 4096)) != -1) {
                outStream.write(data, 0, count);
            }
            String config = new String(outStream.toByteArray(), "UTF-8");
            outStream.close();
            inputStream.close();
            return config;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static CommonParameters getCommonParams() {
        return COM_PARAMETERS;
    }

    
    public static String getBusinessParams(LinkedHashMap<String, String> b_params) {
        Gson gson = new Gson();
        // Gson writes the map's entries in insertion order because it is a LinkedHashMap.
        return gson.toJson(b_params);

    }
    
    public static LinkedList<PushUnit> getPushParams() {
        LinkedList<PushUnit> b_params = new LinkedList<PushUnit>();
        // A unit with no listener is always included. A unit with a listener is included only if
        // onRefresh is true and its refresh string yields a non-empty key and value.
        for (PushUnit pushUnit : PushManager.PUSH_PARAMS_MAP.values()) {
            if (pushUnit.getPushUnitListener() != null) {
                if (pushUnit.getPushUnitListener().onRefresh()) {
                    String refreshPush = pushUnit.getPushUnitListener().getRefreshPush();
                    if (!TextUtils.isEmpty(refreshPush) && refreshPush.contains(",")) {
                        MyLog.e("getRefreshPush：", refreshPush);
                        // For "k,v,x" only ("k","v") is added. "k," splits to ["k"] because
                        // trailing empty strings are dropped, so its length of 1 skips the unit.
                        String[] parts = refreshPush.split(",");
                        if (parts != null && parts.length >= 2) {
                            String key = parts[0];
                            String value = parts[1];
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                pushUnit.add(key, value);
                                b_params.add(pushUnit);
                            }
                        }
                    }
                }
            } else {
                b_params.add(pushUnit);
            }
        }
        return b_params;
    }
    
    public static LinkedHashMap<String, String> getUserdataParams(long time) {
        final LinkedHashMap<String, String> b_params = new LinkedHashMap<String, String>();
        // tb is the analytics begin time and te the caller's time. The five H_type entries hold
        // histories 0 to 4 in a fixed order.
        b_params.put("tb", String.valueOf(UHAnalytics.getBeginTime()));
        b_params.put("te", String.valueOf(time));
        b_params.put("H_type1", UHAnalytics.getUHString(0));
        b_params.put("H_type2", UHAnalytics.getUHString(1));
        b_params.put("H_type3", UHAnalytics.getUHString(2));
        b_params.put("H_type4", UHAnalytics.getUHString(3));
        b_params.put("H_type5", UHAnalytics.getUHString(4));
        return b_params;
    }
}
