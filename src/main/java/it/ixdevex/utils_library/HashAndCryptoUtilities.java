package it.ixdevex.utils_library;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Questa classe espone vari utilities informatici, come calcolo di codice sha1 e codice hmac
 *
 */
public class HashAndCryptoUtilities
{
	private static final String TAG = "HashAndCryptoUtilities ";

	/**
	 * Calcola lo sha1 di una stringa senza sollevare eccezioni.
	 * 
	 * @param in Stringa da trasformare
	 * @param onException Stringa da utilizzare in ritorno in caso di errore dell'algoritmo sha1
	 * @return hash sha1 in esadecimale, oppure onException in caso di errore
	 */
	static public String sha1(String in, String onException)
	{
		// Any failure from sha1(String) becomes onException, including a null input.
		String sReturn;
		try
		{
			sReturn = sha1(in);
		}
		catch(Exception e)
		{
			sReturn = onException;
		}
		return sReturn;
	}

	private static String convertToHex(byte[] data)
	{
		StringBuilder buf = new StringBuilder();
		for (byte aData : data)
		{
			// Using >>> with & 0x0F keeps sign-extended bits out, so byte 0xAF (-81) gives 'a'
			// then 'f'. The loop runs exactly twice per byte.
			int halfByte = (aData >>> 4) & 0x0F;
			int two_halfs = 0;
			do
			{
				if ((0 <= halfByte) && (halfByte <= 9))
					buf.append((char) ('0' + halfByte));
				else
					buf.append((char) ('a' + (halfByte - 10)));
				halfByte = aData & 0x0F;
			}
			while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	/**
	 * Calcola l'hash SHA1 per una stringa speificata.
	 *
	 * @param s Stringa.
	 * @return Stringa esadecimale che contiene l'hash SHA1
	 */
	static public String sha1(String s) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		// ISO-8859-1 encodes one byte per char, so s.length() is the exact byte count to hash.
		digest.update(s.getBytes("iso-8859-1"), 0, s.length());
		byte sha1hash[] = digest.digest();
		return convertToHex(sha1hash);
	}

	/**
	 * Calcola l'HMAC di una url
	 *
	 * @param sUrl url
	 * @param bGet true per il metodo GET, false per il metodo POST
	 * @param postDate data da includere nella firma; se null viene usata una stringa vuota
	 * @return HMAC calcolato, null se l'url non e' valido o se il secret non e' stato impostato con setHmacSecret
	 */
	public static String HMAC(String sUrl, boolean bGet, Date postDate)
	{
		String metodo;
		String date;
		String sReturn = null;

		// calcolo il metodo
		if (!bGet)
			metodo = "POST";
		else
			metodo = "GET";

		// setto la data
		if (postDate != null)
			date = DateUtils.toUTCDateString(postDate);
		else
			date = "";


		try
		{
			// recupero il path dell'url
			URL url = new URL(sUrl);
			// getFile() is the path plus the query, lowercased. Host and scheme are not signed.
			String file = url.getFile().toLowerCase();

			// calcolo l'hmac
			sReturn = HMACSHA256(HMAC_SECRET, metodo + "\n\n" + date + "\n" + file);
			if (sReturn != null)
				sReturn = sReturn.trim();
		}
		catch (MalformedURLException e)
		{
			logError("tryHMAC] Url non valido. (" + sUrl + ")");
		}

		return sReturn;

	}

	/**
	 * Calcola il digest formato MD5 di una stringa passata.
	 *
	 * Restituisce una stringa vuota in caso di problemi.
	 *
	 * @param stringa Stringa da convertire
	 * @return MD5 di dimensioni 0 in caso di fallimento
	 */
	public static String MD5(String stringa)
	{
		String sReturn = "";

		if(!TextUtils.isEmpty(stringa))
		{
			try
			{
				// Create MD5 Hash
				MessageDigest digest = MessageDigest.getInstance("MD5");

				// prima passo: codifica in byte64
				byte[] dataByte = Base64.encode(stringa.getBytes(), Base64.DEFAULT);

				// seconda passo: converto in md5
				byte[] vByte = digest.digest(dataByte);

				// i byte del digest vengono restituiti in esadecimale
				sReturn = convertToHex(vByte);
			}
			catch(NoSuchAlgorithmException e)
			{
				logError("MD5] " + "Algoritmo MD5 non trovato.");
			}
		}
		return sReturn;
	}

	/**
	 * Imposta il secret condiviso con il server per la generazione HMAC; l'app lo ottiene fuori dal
	 * codice distribuito.
	 *
	 * @param secret secret, null per nessuno
	 */
	public static void setHmacSecret(String secret)
	{
		HMAC_SECRET = secret;
	}

	////////////////////////////////////////////////////////
	// PRIVATE
	////////////////////////////////////////////////////////
	private static String HMAC_SECRET; // secret per la generazione HMAC, dato dall'app con setHmacSecret

	/**
	 * Calcola il digest di una stringa, in formato HMAC con l'algoritmo di codifica SHA256
	 *
	 * Restituisce null in caso di problemi.
	 */
	private static String HMACSHA256(String secret, String value)
	{

		String sReturn = null;

		// codice hmacsha256
		try
		{

			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(), "HmacSHA256"));
			byte rBytes[] =
				Base64.encode(mac.doFinal(value.getBytes()), Base64.DEFAULT);

			// Includes the trailing newline added by Base64.DEFAULT.
			sReturn = new String(rBytes);
		}
		catch (Exception e)
		{
			logError("tryHMACSHA256] errore durante la generazione dell'hash: " + e.getMessage());
		}

		return sReturn;
	} // en HMACSHA256


	// LOG
	private static void logError(String s)
	{
        SecurePlayerLog.e(TAG + s);
	}

	private static void logWarning(String s)
	{
        SecurePlayerLog.w(TAG + s);
	}

	private static void logDebug(String s)
	{
        SecurePlayerLog.d(TAG + s);
	}

	private static void logInfo(String s)
	{
        SecurePlayerLog.i(TAG + s);
	}
}
