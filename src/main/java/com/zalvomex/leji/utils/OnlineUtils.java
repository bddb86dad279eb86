/*
 * Builds every backend endpoint URL once, in the static initializer, by appending a fixed API path
 * to a host picked from AppFeature.mProject, which a system property can replace. The URL
 * constants are final and fixed when the class loads, so mProject must be set before OnlineUtils
 * is first used; changing it or URL_OF_HOST later does not change them. The rest of the class
 * names the request parameter keys.
 */
package com.zalvomex.leji.utils;

public class OnlineUtils {

	/**
	 * Not final, but the endpoint constants copy its value at class load, so reassigning it later
	 * reaches only code that reads this field directly.
	 */
	public static String URL_OF_HOST;

	public static final String URL_OF_LOGIN_GET_VOICE_CODE;

	public static final String URL_OF_USE_REFRESH_TO_GET_TOKEN;

	public static final String URL_GETVERIFICATIONCODE;

	public static final String URL_OF_LOGINGBYPHONE;

	public static final String URL_OF_LOGINGBYPHONEPASS;

	public static final String URL_OF_PERSONAL_INFO;

	public static final String URL_OF_COMMIT_PERSONALIMAGE;

	public static final String URL_OF_PERSONANAME_CHANGE;

	public static final String URL_OF_UPDATE_PHONENO;

	public static final String URL_GETVERIFICATIONCODE_BIND;
	
	public static final String URL_OF_VOICE_BIND;
	
	public static final String URL_OF_EDITPASSWORD;

	public static final String URL_OF_DEVICELIST_USER;

	public static final String URL_OF_DEVICELIST_LIST;

	public static final String URL_OF_DEVICEINFO;

	public static final String URL_OF_ADD_DEVICE;

	public static final String URL_OF_CHECK_VERSION;

	public static final String URL_OF_DOWNLOAD_APK;

	public static final String URL_OF_LOG_OUT;
	public static final String URL_OF_REGEIST_DEVICE;
	
	// Request parameter names
	public static final String VAR_MERCHANTID = "merchantId";
	public static final String VAR_CODE = "code";
	/**
	 * Same key as VAR_PHONENO; both name the phoneNo parameter.
	 */
	public static final String VAR_PHONE_NUM = "phoneNo";
	public static final String VAR_USERID = "userId";
	public static final String VAR_ACTIVITYID = "activityId";
	public static final String VAR_WKID = "wkId";
	public static final String VAR_GOODSID = "goodsId";
	public static final String VAR_GOODSNUM = "goodsNum";
	public static final String VAR_PHONENO = "phoneNo";
	public static final String VAR_CHECK_CODE = "checkCode";
	public static final String HARDWARE_CODE = "hardwareCode";
	public static final String VAR_DEVICEID = "deviceId";
	public static final String VAR_COOKID = "cookId";
	public static final String PASSWORD = "password";
	public static final String OLDPASSWORD = "oldPassword";
	/**
	 * Same key as VAR_DEVICEID.
	 */
	public static final String DEVICEID = "deviceId";
	public static final String PAGE = "page";
	public static final String SIZE = "size";
	public static final String VAR_COOKURL = "cookUrl";
	public static final String VAR_COMMENTID = "commentId";

	/**
	 * Unlike the other keys, the token key names are not final, so other code may reassign them.
	 */
	public static String VAR_TOKEN = "token";
	public static String VAR_REFRESHTOKEN = "refreshToken";

	static {
		// FULLSERVER selects the first host and any other value, TESTSERVER included, the second;
		// a null mProject throws a NullPointerException here and fails class loading.
		if(AppFeature.mProject.equals(AppFeature.FULLSERVER)) {
			URL_OF_HOST = "https://primary.example/service/";
		} else {
			URL_OF_HOST = "https://secondary.example/online/";
		}
		// The "leji.host" system property, when set, points the app at another backend.
		URL_OF_HOST = System.getProperty("leji.host", URL_OF_HOST);

		// Each endpoint is the host followed by a path without a leading slash, so the host must
		// end in "/": a host ending in "svc" would give "svcapi/auth/preLoginCall".
		URL_OF_LOGIN_GET_VOICE_CODE = URL_OF_HOST + "api/auth/preLoginCall";

		URL_OF_USE_REFRESH_TO_GET_TOKEN = URL_OF_HOST
				+ "api/auth/renewalToken";

		URL_GETVERIFICATIONCODE = URL_OF_HOST + "api/auth/preLogin";

		URL_OF_LOGINGBYPHONE = URL_OF_HOST + "api/auth/loginByPhone";

		URL_OF_LOGINGBYPHONEPASS = URL_OF_HOST + "api/auth/loginByPhonePass";

		URL_OF_PERSONAL_INFO = URL_OF_HOST + "api/user/info";

		URL_OF_COMMIT_PERSONALIMAGE = URL_OF_HOST + "api/user/editHeadImage";

		URL_OF_PERSONANAME_CHANGE = URL_OF_HOST + "api/user/editNickName";
		
		URL_OF_UPDATE_PHONENO = URL_OF_HOST + "api/auth/bindPhoneNo";

		URL_GETVERIFICATIONCODE_BIND = URL_OF_HOST + "api/auth/preBindPhone";
		
		URL_OF_VOICE_BIND = URL_OF_HOST + "api/auth/preBindPhoneCall";
		
		URL_OF_EDITPASSWORD = URL_OF_HOST + "api/user/editPassword";
		
		URL_OF_DEVICELIST_USER = URL_OF_HOST + "api/hardware/userHardwareList";

		URL_OF_DEVICELIST_LIST = URL_OF_HOST + "api/hardware/list";

		URL_OF_DEVICEINFO = URL_OF_HOST + "api/hardware/info";

		URL_OF_ADD_DEVICE = URL_OF_HOST + "api/hardware/saveUserHardware";
		URL_OF_CHECK_VERSION = URL_OF_HOST + "api/appApk/latestApkVersion";

		URL_OF_DOWNLOAD_APK = URL_OF_HOST + "api/appApk/statUpdate";

		URL_OF_LOG_OUT = URL_OF_HOST + "api/auth/logout";
		URL_OF_REGEIST_DEVICE = URL_OF_HOST + "api/auth/regDeviceInfo";
		
	}
}
