package meri.pluginsdk;

import android.content.res.Resources;

/**
 * Stand-in for the host app's plug-in SDK: gives a plug-in its own resources.
 */
public class PluginResUtilAbs {
	private Resources mResources;

	public void init(PluginContext piContext) {
		mResources = piContext.mAppContext.getResources();
	}

	public Resources getPluginResources() {
		return mResources;
	}

	public String getPluginString(int id) {
		return mResources.getString(id);
	}
}
