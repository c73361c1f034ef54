package meri.service;

import android.content.Context;

/**
 * Stand-in for the host app's storage service.
 */
public class StorageService {
	private final Context mContext;

	public StorageService(Context context) {
		mContext = context;
	}

	public SysDBService getSysDBService() {
		return new SysDBService(mContext.getContentResolver());
	}
}
