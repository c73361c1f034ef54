/*
 * Base for AFP plugins. onCreate first registers the PluginContext with PiInstance. After the
 * parent's onCreate it installs the foreground user-habit recorder, builds and initialises a
 * PluginResUtil, then initialises the shared request queue, the HTTP helper and the SSL key
 * helper, in that order. getPreference goes through PiInstance's per-plugin preference cache.
 */
package com.belvatro.framework.base;

import com.belvatro.framework.common.PluginResUtil;
import com.belvatro.framework.network.RequestManager;
import com.belvatro.framework.network.RequestUtil;
import com.belvatro.framework.preference.CommonPreference;
import com.belvatro.framework.userhabit.UHAnalytics;
import com.belvatro.framework.userhabit.UHRecorderFactory;
import com.belvatro.framework.utils.SslUtileExt;

import meri.pluginsdk.AFP;
import meri.pluginsdk.PluginContext;

public abstract class AFPBase extends AFP {

	private PluginResUtil mResUtil;

	@Override
	public void onCreate(PluginContext piContext) {
		// Registering first makes PiInstance lookups by mPiId, such as getPreference, resolve for
		// all code that runs after this line.
		PiInstance.updatePiEntity(mPiId, piContext);
		super.onCreate(piContext);
		
		UHAnalytics.setRecorder(UHRecorderFactory.createFGRecorder(this));
		
		mResUtil = new PluginResUtil();
		mResUtil.init(piContext);
		
		//初始化volley的网络请求单列
		RequestManager.Init(piContext);
		//初始化http请求的util
		RequestUtil.Init(piContext);
		//初始化网络请求的ssl(AES)秘钥
		SslUtileExt.getInstance().Init(mPiContext);
	}

	@Override
	public void onDestroy() throws Exception {
		// After this, getResUtil and PiInstance.getResUtil for this plugin return null.
		mResUtil = null;
		super.onDestroy();
	}
	
	public PluginResUtil getResUtil() {
		return mResUtil;
	}

	public CommonPreference getPreference(String path) {
		return PiInstance.getPreference(mPiId, path);
	}
}
