/*
 * Holds one storage directory's path with its flags and space figures in bytes;
 * FileUtils.getDirectoryInfo creates each instance and fills state, total, free and busy
 * afterwards.
 */
package it.ixdevex.utils_library;

public class PathInfo
{
	private static final String TAG = "PathInfo";

	public FileUtils.StorageType storageType;
	public boolean bIsPrivate;
	public String path;

	public String state;
	public long total;
	public long free;
	public long busy;

	/**
	 * state stays null until the caller fills it.
	 */
	public PathInfo(String p)
	{
		storageType = FileUtils.StorageType.Undefined;
		bIsPrivate = false;
		total = 0;
		free = 0;
		busy = 0;
		path = p;
	}
	
	/**
	 * Logs every field at debug level and returns the default Object string, which does not
	 * contain the fields.
	 */
	@Override
	public String toString() 
	{
		logDebug("PathInfo:");
		logDebug("path: " + path);
		logDebug("state: " + state);
		// Integer division by 1048576 rounds down, so 1,572,864 bytes shows as 1 MB.
		logDebug("total: " + total / (1024 * 1024) + " MB");
		logDebug("free: " + free / (1024 * 1024) + " MB");
		logDebug("busy: " + busy / (1024 * 1024) + " MB");
		logDebug("bIsPrivate: " + bIsPrivate);
		logDebug("bIsRemovableStorage: " + storageType);
		
		return super.toString();
	}
	
	
	/**
	 * Debug
	 * 
	 * @param s messaggio
	 */
    private static void logDebug(String s)
	{
        SecurePlayerLog.d(TAG + " " + s);
	}

}
