package it.ixdevex.utils_library;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Identificativo di questa installazione: generato al primo uso e conservato nelle preferenze
 */
public class DeviceId
{
	private static final String DEVICE_ID_KEY = "DEVICE_ID";

	public static synchronized String getId(Context context)
	{
		String id = MySharedPreferences.getStringFromShared(context, DEVICE_ID_KEY);
		if (TextUtils.isEmpty(id))
		{
			id = UUID.randomUUID().toString();
			MySharedPreferences.saveStringValue(context, DEVICE_ID_KEY, id);
		}
		return id;
	}
}
