/*
 * One push subscription: a bcode plus a string map of note parameters that can be filled by
 * chaining add calls, along with an optional listener callback.
 */
package com.belvatro.framework.network;

import java.util.HashMap;
import java.util.Map;

public class PushUnit extends GsonEntity {
	public String bcode;
	public Map<String, String> note = new HashMap<String, String>();

	private IPushUnitListener mPushUnitListener;
	public interface IPushUnitListener {
		public String getRefreshPush();
		
		public boolean onRefresh();
	}

	public PushUnit(String bCode, Map<String, String> pNode) {
		bcode = bCode;
		// The given map is stored as is, so add writes into the caller's map.
		note = pNode;
	}
	public PushUnit(String bCode) {
		// note keeps its own empty HashMap here, so calls can be chained at once, as in new
		// PushUnit(code).add(k, v).
		bcode = bCode;
	}

	public PushUnit add(String key,String value){
		note.put(key, value);
		return this;
	}

	public void setPushUnitListener(IPushUnitListener pushUnitListener){
		mPushUnitListener = pushUnitListener;
	}
	public IPushUnitListener getPushUnitListener() {
		return mPushUnitListener;
	}
}
