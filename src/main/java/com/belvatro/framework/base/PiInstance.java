/*
 * Keeps two process-wide static maps: one from plugin id to its PluginContext, and one from plugin
 * id to its cached preferences. It answers lookups for the plugin instance, its application
 * context, its resource helper and its preferences. AFPBase and ABPBase fill the context map from
 * onCreate; a later update for the same id replaces the entry, and no method here removes entries.
 * Methods that touch the maps are synchronized on the class. The typed lookups by id go through
 * getPiInstance and return null when the id is unknown or the type does not match.
 */
package com.belvatro.framework.base;

import android.content.Context;

import com.belvatro.framework.common.PluginResUtil;
import com.belvatro.framework.preference.CommonPreference;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import meri.pluginsdk.ABP;
import meri.pluginsdk.AFP;
import meri.pluginsdk.AbsPi;
import meri.pluginsdk.PluginContext;

/**
 * 根据AFP/ABP的PiId获取对应的实例对象
 */
public class PiInstance {
	// 存放所有的PluginContext
	private static Map<Integer, PluginContext> mPiEntity = new HashMap<Integer, PluginContext>();
	// 存放各个Pi的preference, Key:PiId, Value: <Key:prefPath, Value:CommonPreference>
	private static Map<Integer, Map<String, WeakReference<CommonPreference>>> mPiPrefs = new HashMap<Integer, Map<String, WeakReference<CommonPreference>>>();

	/**
	 * 设置或更新Pi对应的PluginContext对象
	 * @param piId  
	 * @param piContext
	 */
	public synchronized static void updatePiEntity(int piId, PluginContext piContext) {

		mPiEntity.put(piId, piContext);
	}

	/**
	 * 获取Pi对应的PluginContext
	 * @param piId
	 * @return
	 */
	public synchronized static PluginContext getPluginContext(int piId) {
		return mPiEntity.get(piId);
	}
	
	/**
	 * 获取ApplicationContext
	 * @param piId
	 * @return
	 */
	public synchronized static Context getPiApplicationContext(int piId) {
		try {
			// An unknown piId makes get return null, and the NullPointerException that follows is
			// caught, so callers get null instead of an exception.
			return mPiEntity.get(piId).getPiInstance().getPiApplicationContext();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取PI实例
	 * @param piId
	 * @return
	 */
	public synchronized static AbsPi getPiInstance(int piId) {
		try {
			return mPiEntity.get(piId).getPiInstance();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取AFPBase实例
	 * @param piId
	 * @return
	 */
	public static <T extends AFPBase> T getAFPInstance(int piId) {
		// The cast is unchecked and T is chosen by the caller. Asking for an AFPBase subclass
		// other than the registered one fails with ClassCastException where the result is
		// assigned.
		if (getPiInstance(piId) instanceof AFPBase) {
			return (T) getPiInstance(piId);
		}
		return null;
	}

	/**
	 * 获取ABPBase实例
	 * @param piId
	 * @return
	 */
	public static <T extends ABPBase> T getABPInstance(int piId) {
		if (getPiInstance(piId) instanceof ABPBase) {
			return (T) getPiInstance(piId);
		}
		return null;
	}

	/**
	 * Tries AFPBase first, then ABPBase. It returns null for an unknown id or for an instance that
	 * extends neither base.
	 */
	public static PluginResUtil getResUtil(int piId) {
		AbsPi absPi = getPiInstance(piId);
		if (absPi instanceof AFPBase) {
			return ((AFPBase) absPi).getResUtil();
		}

		if (absPi instanceof ABPBase) {
			return ((ABPBase) absPi).getResUtil();
		}

		return null;
	}

	public static PluginResUtil getResUtil(PluginContext piContext) {
		// Unlike the id overload, nothing here catches a null piContext or a null instance; a null
		// piContext throws.
		AbsPi absPi = piContext.getPiInstance();
		if (absPi instanceof AFPBase) {
			return ((AFPBase) absPi).getResUtil();
		}

		if (absPi instanceof ABPBase) {
			return ((ABPBase) absPi).getResUtil();
		}

		return null;
	}

	public static AFP getAFPInstance(PluginContext piContext) {
		// Tests the SDK's AFP type, not AFPBase, so plugins that do not extend AFPBase are
		// returned as well.
		if (piContext.getPiInstance() instanceof AFP) {
			return (AFP) piContext.getPiInstance();
		}
		return null;
	}

	public static ABP getABPInstance(PluginContext piContext) {
		if (piContext.getPiInstance() instanceof ABP) {
			return (ABP) piContext.getPiInstance();
		}
		return null;
	}
	
	/**
	 * 返回相应pi的preference
	 * @param piId
	 * @return
	 */
	public synchronized static CommonPreference getPreference(int piId, String path){
		// The inner map for a plugin is created on first use and kept for the life of the process.
		Map<String, WeakReference<CommonPreference>> prefs =  mPiPrefs.get(piId);
		
		// 该Pi还没有preference的Map时先创建
		if(prefs == null){
			prefs = new HashMap<String, WeakReference<CommonPreference>>();
			mPiPrefs.put(piId, prefs);
		}
		
		// Entries are weak. The same CommonPreference comes back while some caller still holds it
		// strongly. Once it has been collected, a new one is built for that path and replaces the
		// stale entry.
		WeakReference<CommonPreference> wpref = prefs.get(path);
		if(wpref != null){
			CommonPreference pref = wpref.get();
			
			// 检查是否被GC了
			if(pref != null)
				return pref;
		}
		
		// 创建一个新的CommonPreference
		CommonPreference pref = new CommonPreference(getPluginContext(piId), path);
		
		// 加入Map
		wpref = new WeakReference<CommonPreference>(pref);
		// The new object is held only weakly here, so the caller's reference keeps it alive.
		prefs.put(path, wpref);
		
		return pref;
	}
}
