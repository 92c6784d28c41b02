/*
 * Keeps three settings in the private SharedPreferences file named by DATA_FILE: the last login
 * time in epoch milliseconds, a first-use flag and a callPlayStore flag. Each save writes one key
 * and calls commit, so the value is on disk when the method returns. Each read supplies the
 * default used when the key is absent.
 */
package com.cytalia.icewall.smartotp.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class AppPreference{
	
	public static final String CLASS_NAME = AppPreference.class.getName();

	public static final String DATA_FILE = "enterprise";
	public static final String LAST_LOGIN_TIME_KEY = "lastLoginTime";
	public static final String FIRST_USE_KEY = "firstUse";
	public static final String CALL_PLAY_STORE = "callPlayStore";
	
	private final SharedPreferences sharedPreferences;

	
	public AppPreference(Context context){
		this.sharedPreferences = context.getSharedPreferences(DATA_FILE, Context.MODE_PRIVATE);
	}
	
	/**
	 * Removes every key in the file, including keys this class does not define, and skips the
	 * commit when the file is already empty.
	 */
	public void reset(){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		Map<String,?> keys = sharedPreferences.getAll();
		if(!keys.isEmpty()){
			for (String key : keys.keySet()) {
				editor.remove(key);
			}
			editor.commit();
		}
	}
	
	public void saveLastLoginTime(){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(LAST_LOGIN_TIME_KEY, System.currentTimeMillis());
		editor.commit();
	}
	
	public long readLastLoginTime(){
		// 0 means no login time has been saved since install or the last reset.
		return sharedPreferences.getLong(LAST_LOGIN_TIME_KEY, 0l);
	}

	public void saveFirstUse(boolean firstUse){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(FIRST_USE_KEY, firstUse);
		editor.commit();
	}
	
	public boolean readFirstUse(){
		// The default is true, so a fresh install or a reset counts as first use.
		return sharedPreferences.getBoolean(FIRST_USE_KEY, true);
	}
	
	public void saveCallPlayStore(boolean callPlayStore){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(CALL_PLAY_STORE, callPlayStore);
		editor.commit();
	}
	
	public boolean readCallPlayStore(){
		return sharedPreferences.getBoolean(CALL_PLAY_STORE, false);
	}

}
