/*
 * Base for ABP plugins: onCreate registers the PluginContext with PiInstance under mPiId before
 * the parent's onCreate runs, then calls initResUtil so the subclass can build mResUtil. onDestroy
 * clears mResUtil.
 */
package com.belvatro.framework.base;

import com.belvatro.framework.common.PluginResUtil;
import com.belvatro.framework.preference.CommonPreference;

import meri.pluginsdk.ABP;
import meri.pluginsdk.PluginContext;

public abstract class ABPBase extends ABP {
	protected PluginResUtil mResUtil;

	public PluginResUtil getResUtil() {
		return mResUtil;
	}

	@Override
	public void onCreate(PluginContext piContext) {
		PiInstance.updatePiEntity(mPiId, piContext);
		super.onCreate(piContext);
		initResUtil();
	}

	@Override
	public void onDestroy() throws Exception {
		mResUtil = null;
		super.onDestroy();
	}

	/**
	 * Subclasses must assign mResUtil here. The base never sets it, so getResUtil returns null
	 * until this runs.
	 */
	protected abstract void initResUtil();

	public CommonPreference getPreference(String path) {
		return PiInstance.getPreference(mPiId, path);
	}
}
