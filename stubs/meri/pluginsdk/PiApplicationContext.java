package meri.pluginsdk;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Stand-in for the host app's plug-in SDK: a plug-in's application context, wrapping the host app's.
 */
public class PiApplicationContext extends ContextWrapper {
	public PiApplicationContext(Context base) {
		super(base);
	}
}
