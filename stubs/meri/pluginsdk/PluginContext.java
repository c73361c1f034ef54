package meri.pluginsdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import meri.service.MessageService;
import meri.service.PIMService;
import meri.service.StorageService;

/**
 * Stand-in for the host app's plug-in SDK: the context that the host creates for a plug-in before
 * its onCreate.
 */
public class PluginContext {
	private static final Map<Integer, AbsPi> sPlugins = new HashMap<Integer, AbsPi>();
	private static final Map<Integer, ABP> sBackPlugins = new HashMap<Integer, ABP>();
	public int mPiId;
	public Context mAppContext;
	private final AbsPi mPi;
	private final PIMService mPimService = new PIMService();

	/** What the host does when it loads a plug-in: registers it under piId and sets its mPiId. */
	public PluginContext(int piId, Context appContext, AbsPi pi) {
		mPiId = piId;
		mAppContext = appContext;
		mPi = pi;
		pi.mPiId = piId;
		AbsPi.sAppContext = appContext;
		sPlugins.put(piId, pi);
		if (pi instanceof ABP) {
			sBackPlugins.put(piId, (ABP) pi);
		}
	}

	/** The plug-in that the host created last for piId, or null. */
	public static AbsPi getPlugin(int piId) {
		return sPlugins.get(piId);
	}

	/** The back plug-in that the host created for piId, or null. */
	public static ABP getBackPlugin(int piId) {
		return sBackPlugins.get(piId);
	}

	public AbsPi getPiInstance() {
		return mPi;
	}

	/** 8 MessageService, 9 StorageService, 16 PIMService; null for any other id. */
	public Object getMeriService(int id) {
		switch (id) {
		case 8:
			return new MessageService();
		case 9:
			return new StorageService(mAppContext);
		case 16:
			return mPimService;
		default:
			return null;
		}
	}
}
