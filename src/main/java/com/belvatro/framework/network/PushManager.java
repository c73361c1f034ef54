/*
 * Process-wide static registry of push subscriptions, keyed by bcode. It keeps the listeners for
 * each bcode and the PushUnit describing it. The PushUnit for a bcode stays while at least one
 * listener remains.
 */
package com.belvatro.framework.network;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class PushManager {
	public static Map<String, LinkedList<IPulseListener>> PULSE_LISTENER_MAP	= new HashMap<String, LinkedList<IPulseListener>>();
	public static Map<String, PushUnit> PUSH_PARAMS_MAP	= new HashMap<String, PushUnit>();
	
	public interface IPulseListener{
		public void onPulseResponse(String bcode, JsonElement dataJson);
	}
	
	/**
	 * The listener is added only once per bcode, compared by equals. The PushUnit is replaced by
	 * the latest one on every call, even when the listener was already registered.
	 */
	public static void registPush(String bcode, PushUnit pushUnit, IPulseListener listener){
		LinkedList<IPulseListener> list = PULSE_LISTENER_MAP.get(bcode);
		if (list == null) {
			list = new LinkedList<IPulseListener>();
		}
		if (!list.contains(listener)) {
			list.add(listener);
			PULSE_LISTENER_MAP.put(bcode, list);
		}
		PUSH_PARAMS_MAP.put(bcode, pushUnit);
	}
	
	public static void unregistPush(String bcode, IPulseListener listener){
		LinkedList<IPulseListener> list = PULSE_LISTENER_MAP.get(bcode);
		// Only the first equal listener is removed. An emptied list stays in PULSE_LISTENER_MAP.
		if (list != null && list.contains(listener)) {
			list.remove(listener);
			PULSE_LISTENER_MAP.put(bcode, list);
		}
		// With no listeners left, the bcode's PushUnit is removed, so getPushParams no longer
		// sends it.
		if (list == null || list.size() == 0) 
			PUSH_PARAMS_MAP.remove(bcode);
	}
}
