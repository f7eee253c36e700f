package it.ixdevex.utils_library;

import android.os.Build;

public class DeviceUtils
{
	/**
	 * @return produttore e modello, e.g. "samsung SM-G960F"
	 */
	public static String getDeviceModel()
	{
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
