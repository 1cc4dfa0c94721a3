/*
 * Static helpers that store and read typed settings, a season offset and the current advert
 * through Android SharedPreferences. Every method opens its file by name on each call and writes
 * with commit, which writes synchronously and returns a success flag that these methods discard.
 * An advert is stored as four separate keys and is rebuilt by getAdvert only when its id key holds
 * a value.
 */
package com.selrimex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selrimex.net.entity.AdvertEntity;

import java.io.File;

/**
 * General settings live in the private file "selrimex_preference". Advert data is kept in a
 * separate file, "advert".
 */
public class SharedPreferencesUtils {
	/**
	 * Key shared by saveSeasonOffset, getSeasonOffset and cleanSeasonTime.
	 */
	public static final String SEASON_TIME = "season_time";
	/**
	 * Uses MyApplication.getApp(), so it needs the application's onCreate to have run, and the
	 * fixed path assumes the package's default data directory.
	 */
	@SuppressLint("SdCardPath")
	public static void cleanPreference(){
		// Clears the loaded selrimex_preference values, so a later commit does not write them back,
		// then removes its backing file by its absolute path under the app's data directory.
		MyApplication.getApp().getSharedPreferences("selrimex_preference", Activity.MODE_PRIVATE)
				.edit().clear().commit();
		File file = new File("/data/data/com.selrimex/shared_prefs/selrimex_preference.xml");
		if(file.exists()){
			file.delete();
		}
	}
	/**
	 * Writing to an existing key replaces its value; commit returns only after the write is done.
	 */
	public static void setStringPreference(Context context, String preferenceName, String preferenceValue){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
		           "selrimex_preference", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(preferenceName, preferenceValue); 
		editor.commit();
	}
	
	public static String getStringPreference(Context context,String preferenceName, String defaultVale){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
		           "selrimex_preference", Activity.MODE_PRIVATE);
		return sharedPreferences.getString(preferenceName, defaultVale);
		 
	}
	
	public static void setIntPreference(Context context, String preferenceName, int preferenceValue){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
		           "selrimex_preference", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(preferenceName, preferenceValue); 
		editor.commit();
	}
	
	public static int getIntPreference(Context context, String preferenceName, int defaultVale){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
		           "selrimex_preference", Activity.MODE_PRIVATE);
		// Reading a key that was stored with another type throws ClassCastException instead of
		// returning the default.
		return sharedPreferences.getInt(preferenceName, defaultVale);
		 
	}
	
	public static void setBooleanPreference(Context context, String preferenceName, Boolean preferenceValue){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
		           "selrimex_preference", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(preferenceName, preferenceValue); 
		editor.commit();
	}
	
	public static Boolean getBooleanPreference(Context context, String preferenceName, Boolean defaultVale){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
		           "selrimex_preference", Activity.MODE_PRIVATE);
		return sharedPreferences.getBoolean(preferenceName, defaultVale);
		 
	}
	
	public static void setLongPreference(Context context, String preferenceName, long preferenceValue){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
		           "selrimex_preference", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(preferenceName, preferenceValue); 
		editor.commit();
	}
	
	public static long getLongPreference(Context context, String preferenceName, long defaultVale){
		SharedPreferences sharedPreferences = context.getSharedPreferences(
		           "selrimex_preference", Activity.MODE_PRIVATE);
		return sharedPreferences.getLong(preferenceName, defaultVale);
		 
	}
	
	public static void saveSeasonOffset(Context context, String seasonOffset) {
		SharedPreferences sp = context.getSharedPreferences("selrimex_preference",
		           Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(SEASON_TIME, seasonOffset);
		editor.commit();
	}
	
	public static String getSeasonOffset(Context context) {
		SharedPreferences sp = context.getSharedPreferences("selrimex_preference",
		           Activity.MODE_PRIVATE);
		// Gives "" when nothing was saved or after cleanSeasonTime.
		return sp.getString(SEASON_TIME, "");
	}
	
	public static void cleanSeasonTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences("selrimex_preference",
		           Activity.MODE_PRIVATE);
		// Removes only the season key; other settings remain.
		sp.edit().remove(SEASON_TIME).commit();
	}
	
	public static void saveCurAdvert(Context context, AdvertEntity advertEntity) {
		SharedPreferences sp = context.getSharedPreferences("advert", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// A null id is stored as a removal, so getAdvert then reports no advert; showDuration is
		// kept under the key "time".
		editor.putString("advert_id", advertEntity.getId());
		editor.putInt("count", advertEntity.getCount());
		editor.putInt("open_count", advertEntity.getOpenCount());
		editor.putLong("time", advertEntity.getShowDuration());
		editor.commit();
	}
	
	public static void cleanAdvert(Context context) {
		SharedPreferences sp = context.getSharedPreferences("advert", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Clearing every advert key makes getAdvert return null.
		editor.clear();
		editor.commit();
	}
	
	public static AdvertEntity getAdvert(Context context) {
		SharedPreferences sp = context.getSharedPreferences("advert", Activity.MODE_PRIVATE);
		String advertId = sp.getString("advert_id", "");
		AdvertEntity advertEntity = null;
		// The id works as the presence marker; the counts and time fall back to 0 when missing.
		if (!TextUtils.isEmpty(advertId)) {
			advertEntity = new AdvertEntity();
			advertEntity.setId(advertId);
			advertEntity.setOpenCount(sp.getInt("open_count", 0));
			advertEntity.setCount(sp.getInt("count", 0));
			advertEntity.setShowDuration(sp.getLong("time", 0));
		}
		return advertEntity;
	}
}
