/*
 * Stores manifest values as strings and exposes them as numbers, along with the protocol, live
 * flag, video id, sorted video bitrate array and a set of detected protection types. String
 * setters ignore null or empty input and keep the earlier value. Numeric getters fall back to a
 * default when the text is empty or not a number. getProtection reduces the protection set to one
 * type by a fixed priority. clearData resets the bitrate, duration, protocol and protection fields
 * but leaves the live flag and video id.
 */
package it.ixdevex.secure_player_lib.player;

import android.text.TextUtils;

import it.ixdevex.utils_library.SecurePlayerLog;

import java.util.ArrayList;

/**
 * @class ContentProperties
 * 
 *        Temp class to hold content manifest properties
 */
public class ContentProperties {

	/**
	 * DashParser looks for these constants as substrings of a lowercased ContentProtection
	 * schemeIdUri, so they must stay lowercase to match.
	 */
	public static final String WIDEVINE_UUID = "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";
	public static final String PLAYREADY_UUID = "9a04f079-9840-4286-ab92-e65be0885f95";
	
	public static enum ProtocolType {
        ISM,
        M3U8,
        MPD,
        
    };
    
	public static enum ProtectionType {
		CLEAR,
		PLAYREADY,
		AES128,
		WIDEVINE
    };
    
	private String  duration;
	private String  audioBitrate;
	private String  minVideoBitrate;
	private String  maxVideoBitrate;
	private int[]	bitrateList;
	private ProtocolType protocol;
	private boolean isLive;
	private String  videoId;
	
	private ArrayList<ProtectionType> protectionList;
        
    
    // ---------------------------------
    // - Getter & Setter functions
    // ---------------------------------
    
    public boolean isLive() {
		return isLive;
	}

	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

    public void setMinVideoBitrate(String minVideoBitrate) {
        if (!TextUtils.isEmpty(minVideoBitrate))
            this.minVideoBitrate = minVideoBitrate;
    }
    
    
    /**
     * Returns 0 when unset or cleared; text that is not an int, such as "1.5e6" or a value above
     * 2147483647, is logged and also gives 0.
     */
    public int getMinVideoBitrate() {
    	
    	try {
    		if (TextUtils.isEmpty(minVideoBitrate))
    			return 0;
    		return Integer.valueOf(minVideoBitrate);
    		
    	} catch (NumberFormatException e) {
            SecurePlayerLog.e("ManifestContent", e);
    	}
    	
    	return 0;
    }
    
    
    public void setMaxVideoBitrate(String maxVideoBitrate) {
        if (!TextUtils.isEmpty(maxVideoBitrate))
            this.maxVideoBitrate = maxVideoBitrate;
    }
    
    
    public int getMaxVideoBitrate() {
    	
    	try {
    		if (TextUtils.isEmpty(maxVideoBitrate))
    			return 0;
    		return Integer.valueOf(maxVideoBitrate);
    		
    	} catch (NumberFormatException e) {
            SecurePlayerLog.e("ManifestContent", e);
    	}
    	
    	return 0;
    }
 
    
    /**
     * Keeps the caller's array reference; both parsers pass a freshly built ascending array from
     * each parse.
     */
    public void setBitrateList(int[] bitrateList) {
    	this.bitrateList = bitrateList;
    }
    
    
    public void setAudioBitrate(String audioBitrate) {
        if (!TextUtils.isEmpty(audioBitrate))
            this.audioBitrate = audioBitrate;
    }
    
    
    public int getAudioBitrate() {
    	
    	try {
    		if (TextUtils.isEmpty(audioBitrate))
    			return 0;
    		return Integer.valueOf(audioBitrate);
    		
    	} catch (NumberFormatException e) {
            SecurePlayerLog.e("ManifestContent", e);
    	}
    	
    	return 0;
    }
    
    
    public int[] getBitrateList() {
    	return bitrateList;
    }
    
    
    public void setDuration(String duration) {
        if (!TextUtils.isEmpty(duration))
            this.duration = duration;
    }
    
    
    /**
     * Uses -1 rather than 0 as the unknown value, both for empty text and for text that does not
     * parse as a long.
     */
    public long getDuration() {
    	
    	try {
    		if (TextUtils.isEmpty(duration))
    			return -1;
    		return Long.valueOf(duration);
    		
    	} catch (NumberFormatException e) {
            SecurePlayerLog.e("ManifestContent", e);
    	}
    	
    	return -1;
    }
    
    
    public ProtocolType getProtocol() {
		return protocol;
	}

	public void setProtocol(ProtocolType protocol) {
		this.protocol = protocol;
	}

	public ProtectionType getProtection() {
    	// Priority is WIDEVINE, then AES128, then PLAYREADY; a list holding only CLEAR, or no list
    	// at all, yields CLEAR. For example, {PLAYREADY, WIDEVINE} gives WIDEVINE.
    	ProtectionType ds = ProtectionType.CLEAR;
    	if (protectionList != null && protectionList.size() > 0) {
    		if (protectionList.contains(ProtectionType.WIDEVINE))
    			ds = ProtectionType.WIDEVINE;
    		else if (protectionList.contains(ProtectionType.AES128))
    			ds = ProtectionType.AES128;
    		else if (protectionList.contains(ProtectionType.PLAYREADY))
    			ds = ProtectionType.PLAYREADY;
    	}
		return ds;
	}

	
	public void addProtection(ProtectionType protection) {
		if (protectionList == null)
			protectionList = new ArrayList<ProtectionType>();
		
		// Duplicates are dropped, so the list acts as a set kept in insertion order.
		if (!protectionList.contains(protection))
			protectionList.add(protection);
	}
	
	
	public void clearData() {
		// Empty strings make the numeric getters return their defaults, which are 0, or -1 for
		// duration.
		minVideoBitrate="";
		maxVideoBitrate="";;
		bitrateList=null;
	    audioBitrate="";
	    duration="";
	    protocol=null;
	    protectionList=null;	
	}
}
