/*
 * Wraps a private SharedPreferences file with typed getters and setters for the music file, the
 * effect, their spinner positions, a purchase flag and a flash flag. getSettings hands out one
 * lazily created instance that every caller shares. Each setter commits at once, so a value is
 * written synchronously before the next getter runs.
 */
package com.dorsalia.videomaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class Settings {
	private String VIDEO_SETTINGS = "videosettings";
	private String MUSICFILE = "MUSICFILE";
	private String EFFECTS = "EFFECTS";
	private String isFlash = "isFlash";
	private String MusicPos = "MusicPos";
	private String EffectPos = "EffectPos";
	private String purchaseFlag = "purchaseFlag";
	/**
	 * Used as the music file whenever no choice has been stored yet: the file at the default
	 * music position 2.
	 */
	private String defaultMusic = Environment.getExternalStorageDirectory().getPath()
			+"/.com.dorsalia.reversecam/SpriteandTheWanderer.mp3";

	private SharedPreferences appSharedPrefs;
	/**
	 * One editor is created in the constructor and reused by every setter, each of which commits
	 * its own put immediately.
	 */
	private SharedPreferences.Editor prefsEditor;
	private static Settings settings;

	public Settings(Context context) {
		// MODE_PRIVATE keeps the videosettings file readable only by this app.
		this.appSharedPrefs = context.getSharedPreferences(VIDEO_SETTINGS, Context.MODE_PRIVATE);
		this.prefsEditor = appSharedPrefs.edit();
	}

	public String getEffect() {
		return appSharedPrefs.getString(EFFECTS, "none");
	}

	public void setEffect(String effect) {
		prefsEditor.putString(EFFECTS, effect).commit();
	}

	public String getMusicFile() {
		return appSharedPrefs.getString(MUSICFILE, defaultMusic);
	}

	public void setMusicFile(String musicfile) {
		prefsEditor.putString(MUSICFILE, musicfile).commit();
	}

	public void setMusicPos(int pos) {
		prefsEditor.putInt(MusicPos, pos).commit();
	}

	public int getMusicPos() {
		return appSharedPrefs.getInt(MusicPos, 2);
	}

	public int getEffectPos() {
		// Default 2 is the position SettingActivity maps to "none", which matches getEffect's
		// default.
		return appSharedPrefs.getInt(EffectPos, 2);
	}

	public void setEffectPos(int pos) {
		prefsEditor.putInt(EffectPos, pos).commit();
	}

	public boolean getPurchasedFlag() {
		return appSharedPrefs.getBoolean(purchaseFlag, false);
	}

	public void setPurchasedFlag(boolean flag) {
		prefsEditor.putBoolean(purchaseFlag, flag).commit();
	}

	public boolean getFlashFlag() {
		return appSharedPrefs.getBoolean(isFlash, false);
	}

	public void setFlashFlag(boolean flag) {
		prefsEditor.putBoolean(isFlash, flag).commit();
	}

	public static Settings getSettings(Context ctx) {
		// The first context passed creates the instance, and later calls ignore their context.
		if (settings == null)
			settings = new Settings(ctx);
		return settings;
	}

}
