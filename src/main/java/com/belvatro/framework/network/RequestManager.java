/*
 * Process-wide holder of one Volley RequestQueue. Init must run once before getInstance returns
 * anything. submitRequest checks connectivity first, throwing RequestException for no network or
 * for a non-Wi-Fi connection on a Wi-Fi-only request. It then either queues the request or only
 * starts an SSL key refresh, depending on the request version, the key and the user id.
 */
package com.belvatro.framework.network;

import QQPIM.ConnectType;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.belvatro.framework.utils.SslUtileExt;

import meri.pluginsdk.PluginContext;

import tmsdk.common.utils.NetworkUtil;

/**
 * 网络请求队列管理类（单列）
 */

public class RequestManager {

	private static RequestManager instance;
	/**
	 * Static but assigned in the constructor. The constructor runs once, because Init creates the
	 * instance only when none exists.
	 */
	private static RequestQueue mRequestQueue;
	private PluginContext mContext;

	/** 单例 **/
	private RequestManager(PluginContext context) {
		mContext = context;
		mRequestQueue = Volley.newRequestQueue(context.getPiInstance()
				.getPiApplicationContext());
	}

	public static RequestManager getInstance() {
		return instance;
	}

	public static void Init(PluginContext context) {
		// Later calls, from any plugin, keep the first context and queue.
		if (instance == null) {
			instance = new RequestManager(context);
		}
	}

	/**
	 * 加入请求到队列，会自动进行网络检测，如果强制在wifi下，没有wifi会创建一个异常抛给调用的类
	 * 
	 * @param request
	 *            定制好的request
	 * @param isOnlyWifi
	 *            仅在wifi下执行
	 * @param enableSSL
	 *            是否启用ssl，ver3以后的版本不需要回调了
	 * @throws RequestException
	 */
	// volley 网络请求执行器
	public void submitRequest(SCRequest request) throws RequestException {
		// Defaults: any network type allowed, SSL enabled.
		submitRequest(request, false, true);
	}

	public void submitRequest(SCRequest request, boolean enableSSL)
			throws RequestException {
		submitRequest(request, false, enableSSL);
	}

	public void submitRequest(SCRequest request, boolean isOnlyWifi,
			boolean enableSSL) throws RequestException {

		ConnectType ct = NetworkUtil.getNetworkType();
		// The numeric code tells callers which case occurred: 801 for no network, 803 for a
		// Wi-Fi-only request off Wi-Fi.
		if (ct == ConnectType.CT_NONE) {
			// 没网络，创建一个异常抛给上层
			throw new RequestException(801);
		} else if (ct != ConnectType.CT_WIFI && isOnlyWifi) {
			// 提交仅限wifi下执行的请求，如果当前是没有在wifi下执行，则创建一异常，并抛给上层
			throw new RequestException(803);
		}
		// Makes sure RequestUtil is set up even if its Init was never called.
		if (!RequestUtil.isInited) {
			RequestUtil.Init(mContext);
		}
		if(RequestUtil.REQUEST_VER > 2){
			//启用新的加密逻辑之后，不需要判断什么回调行为了。
			mRequestQueue.add(request);
		}else if (SslUtileExt.getInstance().CPri != null
				&& !"".equals(RequestUtil.USER_ID) && RequestUtil.USER_ID != null || !enableSSL) {
			mRequestQueue.add(request);
		}else{
			// 使用ssl的请求缺少用户id或私钥时，只刷新秘钥，不加入队列
			refreshKey();
		}
	}

	/**
	 * 取消同一个标签的所有请求
	 * 
	 * @param tag
	 */
	public void removeRequestByTag(String tag) {
		mRequestQueue.cancelAll(tag);
	}

	public Cache getCache() {
		return mRequestQueue.getCache();
	}

	/**
	 * 执行ssl的刷新
	 */
	public boolean refreshKey(SCRequest request) {
		// The one-element array lets the callback write a result. The method returns whatever the
		// array holds when getCPri returns, which is false unless the listener has already run.
		boolean[] successed = new boolean[1];
		SslUtileExt.getInstance().getCPri(new SslUtileExt.ISSLInitListener() {
			
			@Override
			public void onKeyRefreshed(boolean isSuccessed) {
				successed[0] = isSuccessed;
			}
		}, mContext.mPiId);
		return successed[0];
	}
	/**
	 * 执行ssl的刷新
	 */
	public void refreshKey() {
		SslUtileExt.getInstance().getCPri(mContext.mPiId);
	}
}
