package it.ixdevex.utils_library;

import android.util.Log;

import it.ixdevex.metrics_library.MetricsLog;

/**
 * Questa classe definisce gli livelli di Log (Log.i , Log.d, etc...) e le wrapper per ciascuno di quest'ultimi
 * in modo da avere la possibilita' di lanciare logging a vari livelli senza filtrarlo a codice,
 *
 */
public class SecurePlayerLog
{
    /** TAG per il label di Log */
    private static final String TAG = "SecurePlayer";

    /** Nessun logging a DDMS */
	public static final int NONE = 0;

    /** Errori attivi sullo stream DDMS */
	public static final int ERRORS = 1;

    /** Warning attivi sullo stream DDMS */
	public static final int WARNINGS = 2;

    /** Info attive sullo stream DDMS */
	public static final int INFO = 3;

    /** Debug attivi sullo stream DDMS */
	public static final int DEBUG = 4;

    /** Verbose attivi sullo stream DDMS */
	public static final int VERBOSE = 5;

    /** Livello di logging abilitato (di default e' al massimo) */
	private static int loggingLevel = VERBOSE;

    /**
	 * Imposta il livello di debug
	 * 
	 * @param level
	 *            Il livello da impostare
	 */
	public static void setLoggingLevel(int level)
	{
		// No range check is done. Values below 1 silence everything and values above 5 act like
		// VERBOSE. The same level is also passed to MetricsLog.
		loggingLevel = level;
        MetricsLog.setLoggingLevel(level);
    }

	/**
	 * Defaults to VERBOSE until setLoggingLevel is called.
	 */
	public static int getLoggingLevel()
	{
		return loggingLevel;
	}

	/**
	 * Debug - errori (livello = 1)
	 * 
	 * @param message
	 *            Il messaggio da stampare sullo stream di debug
	 */
	public static void e(String message)
	{
		// Each wrapper prints only when the current level is at least its own level, so raising
		// the level enables every lower one as well.
		if (loggingLevel >= ERRORS)
			Log.e(TAG, message);
	}

	/**
	 * Debug - errori (livello = 1)
	 * 
	 * @param message
	 *            Il messaggio da stampare sullo stream di debug
     * @param ex exception
	 */
	public static void e(String message, Exception ex)
	{
		if (loggingLevel >= ERRORS)
			Log.e(TAG, message, ex);
	}

	/**
	 * Debug - warning (livello = 2)
	 * 
	 * @param message
	 *            Il messaggio da stampare sullo stream di debug
	 */
	public static void w(String message)
	{
		if (loggingLevel >= WARNINGS)
			Log.w(TAG, message);
	}

	/**
	 * Debug - warning (livello = 2)
	 *
	 * @param message
	 *            Il messaggio da stampare sullo stream di debug
     * @param ex Exception
	 */
	public static void w(String message, Exception ex)
	{
		if (loggingLevel >= WARNINGS)
			Log.w(TAG, message, ex);
	}

	/**
	 * Debug - info (livello = 3)
	 * 
	 * @param message
	 *            Il messaggio da stampare sullo stream di debug
	 */
	public static void i(String message)
	{
		if (loggingLevel >= INFO)
			Log.i(TAG, message);
	}

	/**
	 * Debug - debug (livello = 4)
	 * 
	 * @param message
	 *            Il messaggio da stampare sullo stream di debug
	 */
	public static void d(String message)
	{
		if (loggingLevel >= DEBUG)
			Log.d(TAG, message);
	}

	/**
	 * Debug - verbose (livello = 5)
	 * 
	 * @param message
	 *            Il messaggio da stampare sullo stream di debug
	 */
	public static void v(String message)
	{
		if (loggingLevel >= VERBOSE)
			Log.v(TAG, message);
	}

}
