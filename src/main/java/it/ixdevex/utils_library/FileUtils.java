package it.ixdevex.utils_library;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for paths, storage stats and file I/O. Failures are mostly reported as false or
 * an empty string rather than thrown, so callers must check return values.
 */
public class FileUtils {
	/** TAG debug */
	private static final String TAG = "Utils";

	/**
	 * Chunk size used by writeFile when copying from the input stream.
	 */
	static final int buffSize =4096; 
	
	/**
	 * Parametro d'uscita di getDirectoryInfo()
	 *
	 */
	public enum StorageType
	{
		/**
		 * Default for every PathInfo. Only the pre-KitKat external entry in getDirectoryInfo is
		 * set to Removable or Fixed.
		 */
		Undefined,
		Removable,
		Fixed
	};
	
	/**
	 * Controlla se la specifica e' un percorso locale al device o remoto
	 * 
	 * @param path Url da controllare
	 * @return true se e' remoto, false se locale
	 */
	static public boolean isRemoteUrl(String path)
	{
		return TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://");
	}

	/**
	 * Restituisce una lista delle directory disponibili per il salvataggio di file
	 *
	 * @param activity contesto
	 * @param external usa le directory esterne se true, altrimenti interne
	 * @return Lista delle directory elegibili per il salvataggio
	 */
	static public List<String> getExternalDirectories(Context activity, boolean external)
	{
		List<String> dirList = new ArrayList<>();

		// privata
		if (external)
		{
			// API
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				// One entry per storage volume. Entries for volumes that are unavailable are null,
				// so they are filtered out below.
				File[] fl = activity.getExternalFilesDirs(Environment.DIRECTORY_MOVIES);
				for(File f:fl)
				{
					// le voci degli storage non disponibili sono null
					if (f != null && Environment.getStorageState(f).equals(Environment.MEDIA_MOUNTED))
						dirList.add(f.toString());
				}
			}
			else
			{
				File f = activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					dirList.add(f.toString());
			}
		}
		else
			dirList.add(activity.getFilesDir().toString());		

		// This loop only logs statistics; it never changes dirList.
		for(String s:dirList)
		{
			// stampa stats
			logDebug("DIR:" + s);
			

			long total;
			long free;
			
			StatFs stats = new StatFs(s);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				total = stats.getTotalBytes();
				free = stats.getFreeBytes();
			}
			else
			{
				// Cast to long before multiplying to avoid int overflow. For example, 2,000,000
				// blocks × 4096 bytes = 8,192,000,000, which is above Integer.MAX_VALUE.
				total = ((long)stats.getBlockCount()) * stats.getBlockSize();
				// Available blocks are those usable by the app, while getFreeBytes also counts
				// reserved blocks, so "free" can differ between the two branches.
				free = ((long)stats.getAvailableBlocks()) * stats.getBlockSize();
			}

			long busy = total - free;
			logDebug("total:" + total); 
			logDebug("free:" + free); 
			logDebug("busy:" + busy); 
		}

		return dirList;
	}

	
	/**
	 * 
	 * Restituisce un array di PathInfo.
	 * 
	 * Un PathInfo contiene:
	 * path
	 * bIsPrivate
	 * storageType
	 * 
	 * state
	 * total
	 * free
	 * busy
	 *   
	 * @param context Contesto
	 * @return PathInfo[]
	 */
	static public PathInfo[] getDirectoryInfo(Context context)
	{
		// The private files directory is always element 0, and it is the only entry with
		// bIsPrivate set.
		ArrayList<PathInfo> dirList = new ArrayList<PathInfo>();

		// get dir privato
		File f = context.getFilesDir();
		PathInfo pi = new PathInfo(f.toString());
		pi.bIsPrivate = true;
		dirList.add(pi);
		
		// get lista sdcards e storage
		// API
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// On KitKat and later, external entries keep storageType Undefined.
			for(File fi:context.getExternalFilesDirs(Environment.DIRECTORY_MOVIES))
			{
				if (fi != null)
					dirList.add(new PathInfo(fi.toString()));
			}
		}
		else
		{
			PackageManager pm= context.getPackageManager();
			// Before KitKat, the external directory is listed only if write permission is granted.
			if(pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
			{
				f = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
				pi = new PathInfo(f.toString());
				pi.storageType = Environment.isExternalStorageRemovable ()? StorageType.Removable: StorageType.Fixed;
				dirList.add(pi);
			}
		}

		// aggiorna i dati dentro i pathinfo
		for(PathInfo p:dirList)
		{
			// Every entry, including the private directory, gets the primary external storage
			// state, not the state of its own path.
			p.state = Environment.getExternalStorageState();
			StatFs stats = new StatFs(p.path);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				p.total = stats.getTotalBytes();
				p.free = stats.getFreeBytes();
			}
			else
			{
				p.total = ((long)stats.getBlockCount()) * stats.getBlockSize();
				p.free = ((long)stats.getAvailableBlocks()) * stats.getBlockSize();
			}
			// Same long arithmetic as getExternalDirectories, so busy cannot overflow.
			p.busy = p.total - p.free;
		}

		return dirList.toArray(new PathInfo[dirList.size()]);
	}


	
	/**
	 * legge il contenuto di un file
	 * 
	 * @param filePath file system path del file
	 * @return contenuto del file in caso di successo, 0-length string in caso di fallimento
	 */
	static public String readTextFile(String filePath)
	{
		String content = "";
		File fl = new File(filePath);

		try (BufferedReader reader = new BufferedReader(new FileReader(fl)))
		{
			// Each line is re-terminated with "\n", including the last one. For example, "a\r\nb"
			// reads back as "a\nb\n". An empty file and a read failure both return "".
			String line = null;
			StringBuilder stringBuilder = new StringBuilder();
			String ls = "\n";

			while((line = reader.readLine()) != null)
			{
				stringBuilder.append(line);
				stringBuilder.append(ls);
			}
			content = stringBuilder.toString();
		}
		// io exception
		catch (IOException e)
		{
			logWarning(e.getMessage());
			content = "";
		}			    

		return content;
	}
	
	/**
	 * crea una directory
	 * 
	 * @param path file system path della directory
	 * @return il percorso passato se esisteva o e' stato creato con successo, stringa vuota altrimenti
	 */
	static public String createDir(String path)
	{
		File fl = new File(path);
		// exists() is also true for a regular file, so an existing non-directory path is returned
		// unchanged.
		if (fl.exists())
			return path;
		else
		{
			if(fl.mkdirs())
				return path;
		}
		
		return "";
	}

	/**
	 * Scrive un file da InputStream
	 *
	 * Se il file esiste, lo cancella e lo ricrea
	 *
	 * @param path percorso file
	 * @param inStream InputStream di input
	 * @return true se OK, false altrimenti
	 */
    public static boolean writeFile(String path, BufferedInputStream inStream)
    {
		try
        {
	      File file = new File(path);
	      // The old file is removed first, and missing parent directories are created, so the
	      // path's directory need not exist.
	      if (file.exists())
	    	  file.delete();
	      
	      File pDir = file.getParentFile();
	      pDir.mkdirs();
	      file.createNewFile();

	      try (OutputStream out = new FileOutputStream(file))
	      {
	          byte[] buf = new byte[buffSize];
	          int len;
	          // Reads until end of stream. inStream is not closed here; the caller keeps ownership
	          // of it.
	          while ((len = inStream.read(buf)) != -1)
	              out.write(buf, 0, len);

	          out.flush();
	      }
	      return true;
        }
        catch (Exception e)
        {
		}    
	    // Any exception returns false without logging. Bytes already written stay on disk.
	    return false;
	}
	
	/**
	 * Scrive un file da RAM a disco
	 *  
	 * @param filePath path file. Il path deve esistere, altrimenti l'eccezione viene catturata e false viene ritornato
	 * @param content contenuto del file
	 * @return false in caso di eccezione
	 */
	static public boolean writeTextFile(String filePath, String content)
	{
		// Truncates any existing file. The parent directory must already exist. Text is encoded
		// with the platform default charset.
		try (FileOutputStream fOut = new FileOutputStream(filePath))
		{
			fOut.write(content.getBytes());
			fOut.flush();
		}
		catch (Exception e)
		{
			logWarning("writeTextFile() ex:" + e.getMessage() + " " + e.getStackTrace());
			return false;
		}

		return true;
	}

	/**
	 * Cancella il file, o la directory e tutto il suo contenuto ricorsivamente
	 * 
	 * @param filePath
	 *            filepath da eliminare
	 * @return true se riesce, false se e' stata sollevata un'eccezione
	 */
	static public boolean deleteRecursive(String filePath)
	{
		try
		{
			File fileOrDirectory = new File(filePath);

			// Children are deleted first because a non-empty directory cannot be deleted.
			if (fileOrDirectory.isDirectory())
				for (File child : fileOrDirectory.listFiles())
					deleteRecursive(child.toString());

			// The result of delete() is ignored: true means only that no exception was thrown. A
			// null listFiles() result throws inside the try, so it returns false.
			fileOrDirectory.delete();
		}
		catch (Exception e)
		{
			return false;
		}

		return true;
	}

	/**
	 * Crea copie in ritorno di un inputStream
	 * 
	 * @param input InputStream
	 * @param size numero di copie da restituire
	 * @return Array di InputStream, null se la lettura fallisce
	 */
	static public InputStream[] copyInputStream(InputStream input, int size) 
	{
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    byte[] buffer = new byte[1024];
	    int len;
	    try 
	    {
			// The whole stream is buffered in memory. A read error gives null, not partial copies.
			while ((len = input.read(buffer)) > -1 ) 
			{
			    baos.write(buffer, 0, len);
			}
			baos.flush();
		} 
	    catch (IOException e) 
	    {
			e.printStackTrace();
			return null;
		}
	
	    // size 0 gives an empty array. A negative size throws NegativeArraySizeException.
	    InputStream[] arrayInputStream = new InputStream[size];
	    for(int i=0; i<size; i++) 
	    {
	        // toByteArray returns a fresh array each time, so the copies are independent and each
	        // starts at position 0.
	        arrayInputStream[i] = new ByteArrayInputStream(baos.toByteArray());
	    }
	
	    return arrayInputStream;
	}

	/**
	 * Converte un InputStream in stringa, concatenando le righe lette
	 * 
	 * @param is InputStream
	 * @return contenuto dello stream senza separatori di riga
	 * @throws IOException in caso di errore di lettura
	 */
	static public String inputStream2String(InputStream is) throws IOException 
	{
		BufferedReader br;
		StringBuilder sb;
		String line;

		sb = new StringBuilder();

		br = new BufferedReader(new InputStreamReader(is));
		// Line separators are dropped, so "a\nb" becomes "ab". The stream is not closed here.
		while ((line = br.readLine())!= null)
		{
			sb.append(line);
		}

		return sb.toString();
	}	

	/**
	 * Esegui la delete di un file, se esiste. Sinonimo di File.delete() ma con un output di Log
	 *
	 * @param filePath file da eliminare
	 */
	public static boolean fileDelete(String filePath)
	{
		File file = new File(filePath);
		// A missing file counts as successfully deleted.
		if(file.exists())
		{
			logDebug("fileDelete] Removing temporary file.. (" + filePath + ")");
			return file.delete();
		}
		return true;
	}
	/**
	 * Effettua il rename di un file
	 *
	 * Sinonimo di File.renameTo()
	 */
	public static boolean fileRename(String oldPath, String newPath)
	{
		File oldName = new File(oldPath);
		File newName = new File(newPath);

		return oldName.renameTo(newName);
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

	/**
	 * Warning
	 * 
	 * @param s messaggio
	 */
	private static void logWarning(String s)
	{
        SecurePlayerLog.w(TAG + " " + s);
	}

}
