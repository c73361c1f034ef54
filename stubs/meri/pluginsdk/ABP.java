package meri.pluginsdk;

import android.os.Bundle;

/**
 * Stand-in for the host app's plug-in SDK: a background plug-in.
 */
public abstract class ABP extends AbsPi {

	/** A request that another plug-in sent through the host; answers go into out (may be null). */
	public void handleRequest(Bundle in, Bundle out) {
	}
}
