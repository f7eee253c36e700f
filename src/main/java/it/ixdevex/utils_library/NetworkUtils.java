package it.ixdevex.utils_library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import it.ixdevex.secure_player_lib.TLErrorsLib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Helpers per il download via HTTP e lo stato della rete
 */
public class NetworkUtils
{
	private static final String TAG = "NetworkUtils";

	/**
	 * Scarica una risorsa
	 *
	 * @param sUrl url da scaricare
	 * @return (stream, 0) in caso di successo, altrimenti (null, codice TLErrorsLib): -31003 url non
	 * valido, -31002 errore di rete, -31000 meno lo status HTTP per una risposta diversa da 200
	 */
	public static Pair<InputStream, Integer> downloadFile(String sUrl)
	{
		try
		{
			try
			{
				return openStream(sUrl);
			}
			catch (HttpMovedException e)
			{
				// HttpURLConnection does not follow a redirect across http and https by itself.
				logDebug("downloadFile] redirect " + e.getOldUri() + " -> " + e.getNewUri());
				return openStream(e.getNewUri());
			}
		}
		catch (MalformedURLException e)
		{
			logWarning("downloadFile] Url non valido. (" + sUrl + ")");
			return new Pair<>(null, TLErrorsLib.MALFORMED_URL);
		}
		catch (IOException | HttpMovedException e)
		{
			logWarning("downloadFile] " + e);
			return new Pair<>(null, TLErrorsLib.NETWORK_ERROR);
		}
	}

	private static Pair<InputStream, Integer> openStream(String sUrl) throws IOException, HttpMovedException
	{
		URL url = new URL(sUrl);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setReadTimeout(60000);
		connection.setConnectTimeout(60000);

		int responseCode = connection.getResponseCode();
		if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
				|| responseCode == HttpURLConnection.HTTP_SEE_OTHER || responseCode == 307 || responseCode == 308)
		{
			String location = connection.getHeaderField("Location");
			if (location != null)
				throw new HttpMovedException(sUrl, new URL(url, location).toString());
		}
		if (responseCode != HttpURLConnection.HTTP_OK)
			return new Pair<>(null, TLErrorsLib.SERVER_ERROR - responseCode);

		return new Pair<>(connection.getInputStream(), 0);
	}

	/**
	 * Legge tutto lo stream come testo, mantenendo le righe
	 *
	 * @param is InputStream
	 * @return il contenuto, righe terminate da "\n"
	 */
	public static String isToString(InputStream is) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8")))
		{
			String line;
			while ((line = br.readLine()) != null)
				sb.append(line).append('\n');
		}
		return sb.toString();
	}

	/**
	 * @param context contesto
	 * @return true se una rete e' connessa
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	private static void logDebug(String s)
	{
		SecurePlayerLog.d(TAG + " " + s);
	}

	private static void logWarning(String s)
	{
		SecurePlayerLog.w(TAG + " " + s);
	}
}
