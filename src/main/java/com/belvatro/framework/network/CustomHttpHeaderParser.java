package com.belvatro.framework.network;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

/**
 * 把解析后的实体存入缓存
 */
public class CustomHttpHeaderParser {
	/**
	 * The entry is stored for the non-200 fallback only: it is expired at once and carries no
	 * validators, so Volley sends every later request to the network.
	 */
	public static Cache.Entry parseCacheHeaders(NetworkResponse response, String entity, long cacheTime) {
		Cache.Entry entry = new Cache.Entry();
		entry.data = entity.getBytes();
		entry.responseHeaders = response.headers;
		entry.softTtl = 0;
		entry.ttl = 0;
		return entry;
	}
}
