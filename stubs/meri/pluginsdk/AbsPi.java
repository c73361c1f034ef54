package meri.pluginsdk;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the host app's plug-in SDK: the base of every plug-in that the host loads.
 */
public abstract class AbsPi {
	static Context sAppContext;
	public int mPiId;
	public PluginContext mPiContext;
	private PiApplicationContext mPiApplicationContext;

	public void onCreate(PluginContext piContext) {
		mPiContext = piContext;
		mPiApplicationContext = new PiApplicationContext(piContext.mAppContext);
	}

	public void onDestroy() throws Exception {
	}

	public PiApplicationContext getPiApplicationContext() {
		return mPiApplicationContext;
	}

	/** The host app's Context. */
	public static Context getApplicationContext() {
		return sAppContext;
	}

	/** The host hands the request to the back plug-in that it created for piId, if any. */
	public void sendRequestToHandleByBackPlugin(int piId, Bundle in, Bundle out) {
		ABP pi = PluginContext.getBackPlugin(piId);
		if (pi != null) {
			pi.handleRequest(in, out);
		}
	}

	/** A message that MessageService.publicPiMsg sends to this plug-in; nothing by default. */
	public void onPiMsg(int msg, Bundle data) {
	}
}
