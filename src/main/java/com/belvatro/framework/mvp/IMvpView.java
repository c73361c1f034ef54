/*
 * Marker type with no methods for views that presenters attach.
 */
package com.belvatro.framework.mvp;

public interface IMvpView {
}
