package meri.service;

import android.os.Bundle;

import meri.pluginsdk.AbsPi;
import meri.pluginsdk.PluginContext;

/**
 * Stand-in for the host app's message service: hands a message to the plug-in of that id.
 */
public class MessageService {
	public void publicPiMsg(int piId, int msg, Bundle data) {
		AbsPi pi = PluginContext.getPlugin(piId);
		if (pi != null) {
			pi.onPiMsg(msg, data);
		}
	}
}
