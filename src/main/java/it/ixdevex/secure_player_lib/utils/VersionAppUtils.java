/*
 * Reads the app's package name and version name from the package manager and keeps each in a
 * static field once a non-empty value is found. The app name is the last dot-separated segment of
 * the package, and getAppDeviceId joins it with a device id. The two remaining methods return
 * fixed library version strings.
 */
package it.ixdevex.secure_player_lib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import it.ixdevex.utils_library.DeviceId;

public class VersionAppUtils {

	/**
	 * getAppDeviceId compares the app name against this, ignoring case.
	 */
	public static final String CUBOVISION_TAG = "cubovision";
	private static String applicationVersion;
	private static String applicationName;

	/**
	 * 
	 * @param context
	 * @return application name and version name joined by "_"
	 */
	public static String getApplicationVersionAndName( Context context ){
		return getApplicationName(context) + "_" + getVersionName(context);
	}

	/**
	 * 
	 * @param context
	 * @return application name without package
	 */
	public static String getApplicationName( Context context ) {
		// A null or empty cache means the package manager is asked again.
		if( !TextUtils.isEmpty(applicationName) ){
			return applicationName;
		}
		String packageName = null;
		try {
			// Any failure leaves packageName null, so the call returns the cached field, which is
			// null on a first call.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packageName = pInfo.packageName;
		} catch (Exception e) {
		}

		if( !TextUtils.isEmpty(packageName) ){
			int lastIndex = packageName.lastIndexOf(".");
			// e.g. "com.example.player" gives "player"; a name with no dot leaves the field
			// unchanged.
			if( lastIndex>0 ){
				applicationName = packageName.substring(lastIndex + 1);
			}
		}
		return applicationName;
	}

	public static String getVersionName(Context context) {
		if (!TextUtils.isEmpty(applicationVersion)) {
			return applicationVersion;
		}
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// A failed lookup leaves the field as it was, and that value is returned.
			applicationVersion = pInfo.versionName;
		} catch (Exception e) {
		}
		return applicationVersion;
	}

	public static String getAppDeviceId(Context context) {
		String appName = VersionAppUtils.getApplicationName(context);
		String deviceId = DeviceId.getId( context );
		// When the name matches the tag, the result is the device id alone; otherwise it is
		// "name:deviceId".
		if( appName.equalsIgnoreCase(VersionAppUtils.CUBOVISION_TAG)){
			appName = deviceId;
		}else{
			appName = appName + ":" + deviceId;
		}
		return appName;
	}

	public static String getLibAndPlayersVersion(Context context){
		// Returns the library version, a blank line, a label line and the player version.
		return "6.6.19" + "\n\nEXO:\n" + "2.7.0";
	}

	public static String getLibraryVersion(){
		return "6.6.19";
	}
}
