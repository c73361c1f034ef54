/*
 * A singleton extension of SslUtil that loads a native library and keeps the key CPri current. For
 * the security plugin's pid, getCPri uses the encrypted cached key while it is under 20 hours old.
 * Otherwise getKeyFormServer runs computePramers, posts P, G and CPub, turns the response into
 * CPri, caches it with a timestamp and broadcasts MSG_SSL_REFRESHED. Other pids read the key back
 * from the back plugin. Init or loadSslLib must run first so that mMsgService is set.
 */
package com.belvatro.framework.utils;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belvatro.framework.base.PiInstance;
import com.belvatro.framework.common.CtSecurityConst;
import com.belvatro.framework.network.RequestException;
import com.belvatro.framework.network.RequestManager;
import com.belvatro.framework.network.RequestUtil;
import com.belvatro.framework.network.SCRequest;
import com.belvatro.framework.system.MyLog;

import java.util.LinkedHashMap;

import meri.pluginsdk.AbsPi;
import meri.pluginsdk.PluginContext;
import meri.service.MessageService;

public class SslUtileExt extends SslUtil {
	
	private static SslUtileExt instance = new SslUtileExt();
	private boolean isInitOK = false;
	private boolean isRefreshKeying = false;
	private MessageService mMsgService;

	public static SslUtileExt getInstance() {
		return instance;
	}

	public void Init(PluginContext piContext) {
		// Only computePramers sets isInitOK to true, so Init reloads the library on every call
		// until computePramers has succeeded.
		if (!isInitOK) {
			loadSslLib(piContext);
		}
	}
	
	public void loadSslLib(PluginContext piContext) {
		mMsgService = (MessageService) piContext.getMeriService(8);
		SystemUtil.loadLib(piContext.mAppContext, "aes128");
	}

	public void computePramers() {
		try {
			// A return of 0 from get_client_pg counts as success, and a nonzero result gets one
			// retry. An SslException from an unloaded native library leaves isInitOK false.
			int r = instance.get_client_pg();
			if (r == 0) {
				isInitOK = true;
			} else {
				r = instance.get_client_pg();
			}
			if (r == 0) {
				isInitOK = true;
			} else {
				isInitOK = false;
			}
		} catch (Exception e) {
			// 捕获错误日志
			e.printStackTrace();
			isInitOK = false;
		}
	}

	/**
	 * 获取加解密的私钥
	 */
	public void getCPri(int pid) {
		getCPri(null, pid);
	}

	/**
	 * 获取加解密的私钥
	 */
	public void getCPri(ISSLInitListener listener, int pid) {
		// When REQUEST_VER is above 2 nothing happens, and the listener is not called.
		if(RequestUtil.REQUEST_VER <= 2){
		if (CtSecurityConst.PiCtSecurityId == pid) {
			// This flag blocks overlapping refreshes. It is reset when the fetch ends, whether or
			// not a key is delivered.
			if (isRefreshKeying)
				return;
			isRefreshKeying = true;

			if (!isKeyOvertime()) {
				// A cached key that is present but can't be decrypted comes back as null here and
				// falls through to a server fetch.
				CPri = getKeyFromCache();
				if (CPri == null) {
					// 缓存中没有密钥时，需要去服务端重新获取密钥
					getKeyFormServer(listener);
				} else {
					isRefreshKeying = false;
					mMsgService.publicPiMsg(CtSecurityConst.PiCtSecurityId, CtSecurityConst.MSG_SSL_REFRESHED, null);
					if (listener != null)
						listener.onKeyRefreshed(true);
				}
			} else {
				// 当原有密钥过期时，需要去服务端重新获取密钥
				getKeyFormServer(listener);
			}
		} else {
			// Other plugins get the key straight back from the back plugin. On this path the
			// listener is never called and isRefreshKeying is not touched.
			CPri = getKeyFromMainPlugin(PiInstance.getPiInstance(pid));
		}
		}
	}

	public String getKeyFromMainPlugin(AbsPi afp) {
		Bundle b = sslBundle(CtSecurityConst.SSLRequest_key);
		Bundle out = new Bundle();
		afp.sendRequestToHandleByBackPlugin(CtSecurityConst.PiCtSecurityId, b, out);
		return out.getString(CtSecurityConst.SSLKey);
	}

	private Bundle sslBundle(int type) {
		Bundle b = new Bundle();
		b.putInt(CtSecurityConst.SSLRequest, type);
		return b;
	}

	/**
	 * 缓存加解密的密钥
	 */
	private static synchronized void putKeyToCache(String key) {
		try {
			// The key is stored encrypted. If encryption throws, the exception is only printed and
			// the key stays in CPri alone.
			PiInstance.getPreference(CtSecurityConst.PiCtSecurityId, "ssl").saveString("key", getInstance().data_to_encrypt(key));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从缓存中获取密钥
	 */
	private static String getKeyFromCache() {
		String k = PiInstance.getPreference(CtSecurityConst.PiCtSecurityId, "ssl").loadString("key", null);
		if (k == null) {
			return null;
		} else {
			try {
				// The stored string's length is passed as the source length. A failure returns
				// null, which getCPri treats as a cache miss.
				k = getInstance().data_to_decrypt(k, k.length());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return k;
	}

	/**
	 * 从服务端获取密钥
	 */
	public void getKeyFormServer(final ISSLInitListener listener) {
		// computePramers must run first. If it fails, CPri and isRefreshKeying are reset and the
		// listener gets false without any request being sent.
		computePramers();
		if (!isInitOK) {
			CPri = null;
			isRefreshKeying = false;
			MyLog.e("KEY", "err");
			if (listener != null) {
				listener.onKeyRefreshed(false);
			}
			return;
		}
		RequestUtil.clearUserId();

		// 先清除原有的旧密钥
		PiInstance.getPreference(CtSecurityConst.PiCtSecurityId, "ssl").clear();
		CPri = null;
		RequestManager requestManager = RequestManager.getInstance();
		SCRequest skRequest = new SCRequest<String>("0001", 
				false, 
				false, 
				String.class, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						MyLog.e("KEY_Reponse", response);
						isRefreshKeying = false;
						// isRefreshKeying is already cleared above, so every exit from this
						// callback, including the catch, lets a new refresh start.
						if (response == null || "".equals(response)) {
							if (listener != null)
								listener.onKeyRefreshed(false);
							return;
						}
						try {
							CPri = getInstance().computer_c_key(response);
							// computer_c_key signals failure with the literal string "failure"
							// rather than by throwing.
							if (CPri.equals("failure")) {
								CPri = null;
								RequestUtil.clearUserId();	
								MyLog.e("KEY", "err");
								if (listener != null) {
									listener.onKeyRefreshed(false);
								}
							} else {
								// 将新服务端拿到的密钥存放在文件中,也写下获取密钥的时间戳
								putKeyToCache(CPri);
								putKeyTimestamp();
								isRefreshKeying = false;
								mMsgService.publicPiMsg(CtSecurityConst.PiCtSecurityId, CtSecurityConst.MSG_SSL_REFRESHED, null);
								if (listener != null)
									listener.onKeyRefreshed(true);
							}
						} catch (Exception e) {
							MyLog.e("KEY_Reponse", "err");
							if (listener != null)
								listener.onKeyRefreshed(false);
						}
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.e("KEY_Reponse_ERR", "err");
						isRefreshKeying = false;
						if (listener != null)
							listener.onKeyRefreshed(false);
					}
				});
		LinkedHashMap<String, String> requestP = new LinkedHashMap<String, String>();
		// The request carries P, G and CPub under the labels Q, A and Z, with response label L.
		requestP.put("Q", getPCode());
		requestP.put("A", getGCode());
		requestP.put("Z", getCPub());
		skRequest.addParamWithoutCommon("request", requestP).setResponseLabel(
				"L");
		try {
			// A submit failure is reported at once. Otherwise the outcome arrives later through
			// one of the two listeners above.
			requestManager.submitRequest(skRequest, false, false);
		} catch (RequestException e) {
			e.printStackTrace();
			MyLog.e("KEY_sub", "err");
			isRefreshKeying = false;
			if (listener != null)
				listener.onKeyRefreshed(false);
		}
	}

	/**
	 * 缓存获取密钥的时间戳
	 */
	private static synchronized void putKeyTimestamp() {
		long timestamp = System.currentTimeMillis();
		PiInstance.getPreference(CtSecurityConst.PiCtSecurityId, "ssl").saveLong("key_time", timestamp);
	}

	/**
	 * 判断缓存中的密钥是否过期，20小时为定期
	 */
	private static boolean isKeyOvertime() {
		// 20 * 1000 * 60 * 60 = 72,000,000 ms, which fits in an int. A key saved at 08:00 is
		// overtime from just after 04:00 the next day, and a missing timestamp counts as overtime.
		long timestamp = PiInstance.getPreference(CtSecurityConst.PiCtSecurityId, "ssl").loadLong("key_time", -1);
		if (timestamp == -1) {
			return true;
		} else {
			long current = System.currentTimeMillis();
			if (current - timestamp > 20 * 1000 * 60 * 60) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each override below calls the native SslUtil method and turns UnsatisfiedLinkError, raised
	 * when the native code isn't linked, into the checked SslException, so callers handle one
	 * type.
	 */
	@Override
	public String data_to_encrypt(String in_src)
			throws SslException {
		try {
			return super.data_to_encrypt(in_src);
		} catch (UnsatisfiedLinkError u) {
			throw new SslException();
		}
	}

	@Override
	public String data_to_decrypt(String in_src, int src_len)
			throws SslException {
		try {
			return super.data_to_decrypt(in_src, src_len);
		} catch (UnsatisfiedLinkError u) {
			throw new SslException();
		}
	}

	@Override
	public String data_to_encrypt_with_seed(String seed, String in_src)
			throws SslException {
		try {
			return super.data_to_encrypt_with_seed(seed, in_src);
		} catch (UnsatisfiedLinkError u) {
			throw new SslException();
		}
	}

	@Override
	public String data_to_decrypt_with_seed(String seed, String in_src,
			int src_len) throws SslException {
		try {
			return super.data_to_decrypt_with_seed(seed, in_src, src_len);
		} catch (UnsatisfiedLinkError u) {
			throw new SslException();
		}
	}

	@Override
	public String data_to_compress(String in_src, int src_len)
			throws SslException {
		try {
			return super.data_to_compress(in_src, src_len);
		} catch (UnsatisfiedLinkError u) {
			throw new SslException();
		}
	}

	@Override
	public String data_to_uncompress(String in_src) throws SslException {
		try {
			return super.data_to_uncompress(in_src);
		} catch (UnsatisfiedLinkError u) {
			throw new SslException();
		}
	}

	@Override
	public String data_to_encrypt_with_key(String key, int KeyLen, String in_src)
			throws SslException {
		try {
			return super.data_to_encrypt_with_key(key, KeyLen, in_src);
		} catch (UnsatisfiedLinkError u) {
			throw new SslException();
		}
	}

	@Override
	public String data_to_decrypt_with_key(String key, int KeyLen,
			String in_src, int SrcLen) throws SslException {
		try {
			return super.data_to_decrypt_with_key(key, KeyLen, in_src, SrcLen);
		} catch (UnsatisfiedLinkError e) {
			throw new SslException();
		}
		
	}

	@Override
	public int get_client_pg() throws SslException {
		try {
			return super.get_client_pg();
		} catch (UnsatisfiedLinkError u) {
			throw new SslException();
		}
	}

	@Override
	public String computer_c_key(String ServerPublicString)
			throws SslException {
		try {
			return super.computer_c_key(ServerPublicString);
		} catch (UnsatisfiedLinkError u) {
			throw new SslException();
		}
	}

	@Override
	public String file_to_decrypt(String path) throws SslException {
		try {
			return super.file_to_decrypt(path);
		} catch (UnsatisfiedLinkError u) {
			throw new SslException();
		}
	}

	

	/**
	 * These read fields that the singleton inherits from SslUtil. getKeyFormServer reads them only
	 * after computePramers has succeeded.
	 */
	private String getPCode() {
		return getInstance().P;
	}

	private String getGCode() {
		return getInstance().G;
	}

	private String getCPub() {
		return getInstance().CPub;
	}
	
	/**
	 * onKeyRefreshed(true) follows a cache hit or a stored server key, and false follows each
	 * failure path in getKeyFormServer.
	 */
	public interface ISSLInitListener {
		public void onKeyRefreshed(boolean succ);
	}

}
