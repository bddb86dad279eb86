package com.zalvomex.leji.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.zalvomex.leji.AppData;
import com.zalvomex.leji.BuildConfig;
import com.zalvomex.leji.signup.PersonalInfoItem;

import java.util.UUID;

/**
 * Login state, device id and app values. Tokens and the profile live in AppData's
 * SharedPreferences, so they outlive the process.
 */
public class ConstantUtils {

	public static final boolean ISDEBUG = BuildConfig.DEBUG;

	/** 用户协议 */
	public static final String URL_AGREEMENT = OnlineUtils.URL_OF_HOST + "agreement";

	private static final String PREFERENCES_NAME = "leji";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_REFRESH_TOKEN = "refreshToken";
	private static final String KEY_PERSONAL_INFO = "personalInfo";
	private static final String KEY_DEVICE_ID = "deviceId";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences getPreferences() {
		return getPreferences(AppData.getInstance());
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Empty, not null, when logged out: requests are sent before any login too.
	 */
	public static String getToken() {
		return getPreferences().getString(KEY_TOKEN, "");
	}

	public static void setToken(String token) {
		getPreferences().edit().putString(KEY_TOKEN, token).apply();
	}

	public static String getRefreshToken() {
		return getPreferences().getString(KEY_REFRESH_TOKEN, "");
	}

	public static void setRefreshToken(String refreshToken) {
		getPreferences().edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply();
	}

	/**
	 * The saved profile, or null when logged out.
	 */
	public static PersonalInfoItem getPersonalInfo() {
		String json = getPreferences().getString(KEY_PERSONAL_INFO, null);
		return json == null ? null : new Gson().fromJson(json, PersonalInfoItem.class);
	}

	public static void savePersonalInfo(PersonalInfoItem infoItem) {
		getPreferences().edit().putString(KEY_PERSONAL_INFO, new Gson().toJson(infoItem)).apply();
	}

	public static void exitLogin() {
		exitLogin(AppData.getInstance());
	}

	/**
	 * Clears both tokens and the saved profile.
	 */
	public static void exitLogin(Context context) {
		getPreferences(context).edit().remove(KEY_TOKEN).remove(KEY_REFRESH_TOKEN).remove(KEY_PERSONAL_INFO).apply();
	}

	/**
	 * This installation's id, made once and then kept.
	 */
	public static String getDeviceId(Context context) {
		SharedPreferences preferences = getPreferences(context);
		String deviceId = preferences.getString(KEY_DEVICE_ID, null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
		}
		return deviceId;
	}

	/**
	 * The installed version code, compared with the server's latestApkVersion.
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return BuildConfig.VERSION_CODE;
		}
	}
}
