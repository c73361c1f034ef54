/*
 * Base MVP presenter that holds the attached view and wraps the default EventBus for registering,
 * unregistering and posting events. Delayed posts go through a private Handler. That Handler holds
 * the presenter only weakly, so a queued event does not keep the presenter alive.
 */
package com.belvatro.framework.mvp;

import android.os.Handler;
import android.os.Message;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public abstract class MvpPresenterBase<V extends IMvpView> implements IMvpPresenter<V> {

	protected V mMvpView;
	
	/**
	 * The Handler is built in the field initializer. The presenter must therefore be constructed
	 * on a thread that has a Looper, and delayed events are posted from that thread.
	 */
	MyHandler mHandler = new MyHandler(this);
	
	@Override
	public void attachView(V v) {
		this.mMvpView = v;
	}

	@Override
	public void detachView() {
		this.mMvpView = null;
	}
	
	public void regToEventBus(){
		EventBus.getDefault().register(this);
	}
	
	public void unRegFromEventBus(){
		EventBus.getDefault().unregister(this);
	}
	
	public void postEvent(Object event){
		EventBus.getDefault().post(event);
	}
	
	public void postEventDelay(Object event, int delay){
		// The delay is in milliseconds and the event travels as msg.obj. detachView does not
		// cancel events that are already queued.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(0, event), delay);
	}
	
	// 延时后把消息中的事件发到EventBus，只弱引用presenter
	private static class MyHandler extends Handler{
		
		WeakReference<MvpPresenterBase> mPresenter;
		
		MyHandler(MvpPresenterBase presenter){
			mPresenter = new WeakReference<MvpPresenterBase>(presenter);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If the presenter has already been collected, the event is dropped.
			MvpPresenterBase p = mPresenter.get();
			if(p != null){
				p.postEvent(msg.obj);
			}
		}
	}

}
