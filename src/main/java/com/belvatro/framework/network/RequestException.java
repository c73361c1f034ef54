/*
 * Volley error carrying an integer code, which getCode returns; the no-argument constructor leaves
 * the code at 0.
 */
package com.belvatro.framework.network;

import com.android.volley.VolleyError;

/**
 * 网络请求异常：801 没有网络，803 不在wifi下，其他为服务端返回的status
 */
public class RequestException extends VolleyError {
	private int mCode;

	public RequestException() {
	}

	public RequestException(int code) {
		super("request error " + code);
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
