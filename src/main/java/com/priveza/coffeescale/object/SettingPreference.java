/*
 * Keeps brewing and app settings (ratio, grind, bean, brewing method, temperature, weight unit and
 * several flags) in the app's default shared preferences, the same store the profile preferences
 * use. Each typed getter supplies its own default when the key is absent. Each setter commits
 * synchronously, through one of the set overloads or through its own editor.
 */
package com.priveza.coffeescale.object;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.priveza.coffeescale.utils.Constants;

public class SettingPreference {
	private SharedPreferences settings;
	public static final String BEAN_UUID = "bean_uuid";
	public static final String RATIO = "ratio";
	public static final String GRIND = "grind";
	public static final String BEAN = "bean";
	public static final String FIRST_TIME = "first_time";
	public static final String METHOD = "method";
	public static final String TEMPERATURE = "temprature";
	public static final String UNIT = "unit";

	public static final String AUTO_CONNECT = "auto_connect";
	public static final String EMAIL_PERMISSION = "email_permission";
	public static final String VOICE = "voice";

	public SettingPreference(Context context) {
		settings = PreferenceManager.getDefaultSharedPreferences(context
				.getApplicationContext());
	}

	public String get(String keyString) {
		return settings.getString(keyString, "");
	}

	public String getRatio() {
		// Ratio and grind are stored as strings; when unset they read as "15.0" and "5.0".
		return settings.getString(RATIO, "15.0");
	}

	public void setRatio(String value) {
		set(RATIO, value);
	}

	public String getGrind() {
		return settings.getString(GRIND, "5.0");
	}

	public String getBeanName() {
		return settings.getString(BEAN, "");
	}

	public boolean getFirstTime() {
		// This defaults to true, so the first launch is reported until setIsNotFirstTime stores
		// false.
		return settings.getBoolean(FIRST_TIME, true);
	}

	public void setIsNotFirstTime() {
		set(FIRST_TIME, false);
	}

	public int getUnit() {
		// The unit is stored as an int, so setUnit uses its own editor instead of the String or
		// boolean set overloads.
		return settings.getInt(UNIT, Constants.GRAM);
	}

	public void setUnit(int value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(UNIT, value);
		editor.commit();
	}

	public String getBeanUUID() {
		return settings.getString(BEAN_UUID, "");
	}

	public String getBrewingTool() {
		return settings.getString(METHOD, "");
	}

	public void setBrewingTool(String value) {
		set(METHOD, value);
	}

	public String getTemperature() {
		// An unset temperature reads as "C".
		return settings.getString(TEMPERATURE, "C");
	}

	public void setTemperature(String value) {
		set(TEMPERATURE, value);
	}

	public boolean getEmailPermission() {
		return settings.getBoolean(EMAIL_PERMISSION, false);
	}

	public boolean getAutoConnect() {
		// Auto-connect defaults to on, while the email-permission and voice flags default to off.
		return settings.getBoolean(AUTO_CONNECT, true);
	}

	public void setAutoConnect(boolean value) {
		set(AUTO_CONNECT, value);
	}

	public boolean getVoice() {
		return settings.getBoolean(VOICE, false);
	}

	public void setVoice(boolean value) {
		set(VOICE, value);
	}

	public void set(String key, String value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void set(String key, boolean value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
