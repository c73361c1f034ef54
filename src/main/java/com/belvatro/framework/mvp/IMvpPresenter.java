/*
 * Presenter bound to a view by attachView and released by detachView.
 */
package com.belvatro.framework.mvp;

public interface IMvpPresenter<V extends IMvpView> {
	public void attachView(V v);

	public void detachView();
}
