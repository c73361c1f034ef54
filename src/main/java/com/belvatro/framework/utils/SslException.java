/*
 * Checked exception raised by SslUtil, optionally wrapping the underlying cause.
 */
package com.belvatro.framework.utils;

public class SslException extends Exception {
	public SslException() {
	}

	public SslException(Throwable cause) {
		super(cause);
	}
}
