/*
 * Plugin resource helper: on top of the SDK base class it adds animation loading from the plugin's
 * own resources, and string loading with positional %s substitution. Each failure in
 * loadPluginAnimation is logged and returned as null rather than thrown. Debug logging of each
 * call depends on the static DEBUG flag.
 */
package com.belvatro.framework.common;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.animation.Animation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import meri.pluginsdk.PluginContext;
import meri.pluginsdk.PluginResUtilAbs;

import org.xmlpull.v1.XmlPullParser;

import tmsdk.common.utils.Log;

public class PluginResUtil extends PluginResUtilAbs {
	
	private static final String TAG = "PluginResUtil";
	/**
	 * Static and not final, so logging can be switched for all instances at once. It starts on.
	 */
	private static boolean DEBUG = true;

	@Override
	public void init(PluginContext piContext) {
		if (DEBUG) {
			Log.d(TAG, "invoke init...");
		}
		super.init(piContext);
	}

	public Animation loadPluginAnimation(Context context, int id) {
		if (DEBUG) {
			Log.d(TAG, "invoke loadPluginAnimation...");
		}
		
		XmlResourceParser parser = null;
		
		try {
			parser = getPluginResources().getAnimation(id);
			// AnimationUtils.createAnimationFromXml(Context, XmlPullParser) is not public, so it
			// is found by reflection and made accessible. That lets the parser taken from the
			// plugin's Resources be inflated directly.
			Class<?> animationUtils = Class.forName("android.view.animation.AnimationUtils");
			Method method = animationUtils.getDeclaredMethod("createAnimationFromXml", Context.class,
					XmlPullParser.class);
			method.setAccessible(true);
			// The target method is static, so the receiver passed to invoke is ignored.
			return (Animation)method.invoke(animationUtils, context, parser);

		} catch (ClassNotFoundException e) {
			// Every reflective failure below is logged with its cause and turns into a null
			// Animation.
			Log.e(TAG, "error when loadPluginAnimation, ClassNotFoundException e: " + e.getMessage());
			return null;
		} catch (SecurityException e) {
			Log.e(TAG, "error when loadPluginAnimation, SecurityException e: " + e.getMessage());
			return null;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "error when loadPluginAnimation, NoSuchMethodException e: " + e.getMessage());
			return null;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "error when loadPluginAnimation, IllegalArgumentException e: " + e.getMessage());
			return null;
		} catch (IllegalAccessException e) {
			Log.e(TAG, "error when loadPluginAnimation, IllegalAccessException e: " + e.getMessage());
			return null;
		} catch (InvocationTargetException e) {
			Log.e(TAG, "error when loadPluginAnimation, InvocationTargetException e: " + e.getTargetException());
			return null;
		} finally {
			// Runs on both success and failure, so the parser is released in all cases; parser is
			// still null if getAnimation itself threw.
			if (parser != null)
				parser.close();
		}

	}
	
	// 依次用args替换字符串资源中的%s
	public String loadString(int id,String...args){
		// Each arg replaces the next %s from the left, and the text after the last used
		// placeholder is appended at the end. For example, "Hello %s, you have %s" with args "a"
		// and "3": the first pass appends "Hello " and "a" and moves start to 8. The second finds
		// %s at 19, appends ", you have " and "3", then appends substring(21), which is "". The
		// result is "Hello a, you have 3".
		String start_tag = "%s";
		int start = 0,end = 0;
		String temp = loadString(id);
		StringBuilder sb = new StringBuilder();
		int length = args.length;
		for(int i = 0;i<length;i++){
			end = temp.indexOf(start_tag, start);
			sb.append(temp.substring(start, end));
			sb.append(args[i]);
			start = end + start_tag.length();
			if(i == length-1){
				sb.append(temp.substring(start));
			}
		}
		return sb.toString();
	}
	
	public String loadString(int id){
		return this.getPluginString(id);
	}

}
