/*
 * Single shared wrapper around the app's default SharedPreferences. init must run before any get
 * or put, because mPref is null until then. Only the first context passed to init is kept. Each
 * write uses commit, and getters without a default return false, an empty string or 0.
 */
package com.brivanix.weather.weatherproject.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class SpUtil {

	/**
	 * volatile so the double-checked locking in getInstance never hands another thread a partly
	 * built instance.
	 */
	private static volatile SpUtil mInstance;
	private Context mContext;
	private SharedPreferences mPref;

	private SpUtil() {
	}

	public static SpUtil getInstance() {
		if (mInstance == null) {
			synchronized (SpUtil.class) {
				if (mInstance == null) {
					mInstance = new SpUtil();
				}
			}
		}
		
		return mInstance;
	}
	
	/**
	 * Later calls keep the first context and preferences, so calling init again is harmless.
	 */
	public void init(Context context) {
		if (mContext == null) {
			mContext = context;
		}
		
		if (mPref == null) {
			mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		}
	}

	public void putString(String f, String v) {
		Editor editor = mPref.edit();
		editor.putString(f, v);
		// commit writes synchronously, blocking the caller until the value is stored.
		editor.commit();
	}

	
	public void putLong(String f, long v) {
		Editor editor = mPref.edit();
		editor.putLong(f, v);
		editor.commit();
	}
	
	public void putInt(String f, int v) {
		Editor editor = mPref.edit();
		editor.putInt(f, v);
		editor.commit();
	}

	public void putBoolean(String f, boolean v) {
		Editor editor = mPref.edit();
		editor.putBoolean(f, v);
		editor.commit();
	}

	public boolean getBoolean(String f) {
		return mPref.getBoolean(f, false);
	}

	public boolean getBoolean(String f, boolean d) {
		return mPref.getBoolean(f, d);
	}

	public String getString(String f) {
		return mPref.getString(f, "");
	}

	public String getString(String f, String d) {
		return mPref.getString(f, d);
	}
	
	public long getLong(String f) {
		return mPref.getLong(f, 0);
	}

	/**
	 * The int default is widened to long.
	 */
	public long getLong(String f, int d) {
		return mPref.getLong(f, d);
	}
	
	public int getInt(String f) {
		return mPref.getInt(f, 0);
	}

	/**
	 * Reads an int but returns it widened to long.
	 */
	public long getInt(String f, int d) {
		return mPref.getInt(f, d);
	}
	
	public boolean contains(final String field) {
		return  mPref.contains(field);
	}
	
	public void remove(final String field) {
		final Editor editor = mPref.edit();
		editor.remove(field);
		editor.commit();
	}
	
	public void clear() {
		final Editor editor = mPref.edit();
		editor.clear();
		editor.commit();
	}
	

}
