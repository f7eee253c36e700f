/*
 * Downloads a streaming manifest, picks ISM, HLS or DASH from the URL ending, and hands the stream
 * to the matching parser. Each parser fills the one ContentProperties held by a lazily created
 * singleton. Methods return 0 on success or an error code from TLErrorsLib, and callers then read
 * results through getContentProperties. The properties object is reused across calls and nothing
 * here clears it, so fields that a new manifest does not set keep their earlier values.
 */
package it.ixdevex.secure_player_lib.player;

import android.text.TextUtils;
import android.util.Pair;

import it.ixdevex.secure_player_lib.TLErrorsLib;
import it.ixdevex.utils_library.NetworkUtils;
import it.ixdevex.utils_library.SecurePlayerLog;

import java.io.FileInputStream;
import java.io.InputStream;

public class ContentManager {
	
	private static final String TAG = "Utils";
	
	
	private ContentProperties contentProperties;
	
	
	private static ContentManager instance;
	
	//singleton pattern
	private ContentManager() {
		contentProperties = new ContentProperties();
	}
	
	//singleton pattern
	public static ContentManager getInstance() {
		// Created on the first call; every later call returns the same instance and so the same
		// ContentProperties.
		if (instance == null)
			instance = new ContentManager();
		
		return instance;
	}
	
	
	public ContentProperties getContentProperties() {
		return contentProperties;
	}
	
	
	public int downloadManifest(String manifestUrl) {
		
	    // Temp vars
	    boolean    isIsm=false, isHls=false, isDash=false;
	    
	    if (TextUtils.isEmpty(manifestUrl)) {
	        logWarning("downloadManifest - manifestUrl is NULL");
	        return TLErrorsLib.VIDEO_URL_NULL;
	    }
	    
	    // Detect protocol from manifest url
	    isIsm = manifestUrl.toLowerCase().endsWith("/manifest") || manifestUrl.toLowerCase().endsWith(".ism");
	    isHls = manifestUrl.toLowerCase().endsWith(".m3u8");
	    isDash = manifestUrl.toLowerCase().endsWith(".mpd");
	    
	    // A URL with none of the recognised endings returns success without downloading or
	    // changing the properties, so 0 does not prove a manifest was parsed.
	    if (! isIsm && ! isHls && ! isDash)
	    	return 0;
	    
	    // For example, ".../video.ism" becomes ".../video.ism/manifest", while
	    // ".../video.isml/manifest" is left as it is.
	    if (isIsm) {
	        // Valid manifest could end with "/manifest" or just with ".ism":
	        // in this case we have to add manually the string "/manifest"
	        if (manifestUrl.toLowerCase().endsWith(".ism"))
	            manifestUrl += "/manifest";
	        contentProperties.setProtocol(ContentProperties.ProtocolType.ISM);
	    }
	    else if (isHls)
	    	contentProperties.setProtocol(ContentProperties.ProtocolType.M3U8);
	    else if (isDash)
	    	contentProperties.setProtocol(ContentProperties.ProtocolType.MPD);
	    
	   
	    Pair<InputStream, Integer> downloadFile = NetworkUtils.downloadFile(manifestUrl);
		if (downloadFile.second != 0) {
	        // A plain network failure is reported as a manifest download error; any other nonzero
	        // code from the download passes through unchanged.
	        if (downloadFile.second == TLErrorsLib.NETWORK_ERROR)
	            return TLErrorsLib.DOWNLOAD_MANIFEST_ERROR;
	        else return downloadFile.second;
	    }
	
		
		InputStream inputStream = downloadFile.first;
		
	    try {
	        if (isIsm) {
	            new SsParser().parse(inputStream, contentProperties);
		        // Only the ".isml/manifest" ending marks content as live; a URL that ended in
		        // ".ism" now ends in ".ism/manifest" and is treated as on demand.
		        if (manifestUrl.toLowerCase().endsWith(".isml/manifest"))
		        	contentProperties.setLive(true);
		        else contentProperties.setLive(false);
	        }
	        else if (isHls)
	        {
	        	String manifest = NetworkUtils.isToString(inputStream);
	            new HlsParser().parse(manifestUrl, manifest, contentProperties);
	        }
	        else // isDash...a DASH playlist can finish with .mpd only
            	new DashParser().parse(inputStream, contentProperties);
	    }
	    catch (Exception e) {
	        // Any parser exception, including I/O while reading the stream, becomes PARSING_ERROR.
	        logWarning("Utils downloadManifestHere: " + e);
	        return TLErrorsLib.PARSING_ERROR;
	    }
	    
	    
		return 0;
	}
	
	
	public int parseLocalDash(String manifestPath) {
	    
		try {
			// DashParser.parse closes this stream; a missing file throws here and is also reported
			// as a parsing error.
			InputStream inputStream = new FileInputStream(manifestPath);
			new DashParser().parse(inputStream, contentProperties);
		}
		catch (Exception e) {
			logWarning("Utils parseLocalDash: " + e);
	        return TLErrorsLib.PARSING_ERROR;
	    }
		
	    return 0;
	}
	
	
	// ------------------
	// - LOG Functions 
	// ------------------
	
	private void logWarning(String message) {
		SecurePlayerLog.w("[" + TAG + "] " + message);
	}
	
	private void logError(String message) {
		SecurePlayerLog.e("[" + TAG + "] " + message);
	}
	
	private void logDebug(String message) {
		SecurePlayerLog.d("[" + TAG + "] " + message);
	}
}
