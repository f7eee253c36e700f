/*
 * Reads a DASH MPD with an XML pull parser, walking MPD, then Period, then AdaptationSet, and
 * inside each set its ContentProtection and Representation children. Every other element is
 * skipped with its whole subtree. Each read method starts on its element's start tag and returns
 * on the matching end tag, which lets the parent's loop continue with the next sibling. Video
 * bandwidths collect in a per-instance list that is sorted into ContentProperties after each video
 * set. Audio bandwidths overwrite one another, and protection schemes are added to the properties.
 */
package it.ixdevex.secure_player_lib.player;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import it.ixdevex.utils_library.SecurePlayerLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DashParser {

	// don't care about namespaces
	private static final String ns = null;

	private static final String TAG = "DashParser";

	/**
	 * Kept across AdaptationSets of the same parse, so the min, max and list written after each
	 * video set cover every video Representation read so far.
	 */
	private ArrayList<Integer> bitrateList;

	// ---------------------------
	// - Public functions
	// ---------------------------

	public void parse(InputStream in, ContentProperties contentProperties) throws XmlPullParserException, IOException {

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// With a null encoding the parser works the encoding out itself; nextTag then moves to
			// the root start tag, which readMpd requires to be MPD.
			parser.setInput(in, null);
			parser.nextTag();
			readMpd(parser, contentProperties);
			
		} finally {
			// The caller's stream is closed even when parsing throws.
			in.close();
		}
	}

	private void readMpd(XmlPullParser parser, ContentProperties contentProperties) throws XmlPullParserException, IOException {
		
		parser.require(XmlPullParser.START_TAG, ns, "MPD");
		
		// Every child start tag is consumed down to its own end tag, so the first END_TAG seen
		// here is the closing MPD.
		while (parser.next() != XmlPullParser.END_TAG) {
			
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("Period")) {
				logDebug("DashParserPeriod");
				readPeriod(parser, contentProperties);
			} else {
				skip(parser);
			}

		}
	}

	private void readPeriod(XmlPullParser parser, ContentProperties contentProperties) throws XmlPullParserException, IOException {
		
		parser.require(XmlPullParser.START_TAG, ns, "Period");
		
		while (parser.next() != XmlPullParser.END_TAG) {
			
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Starts by looking for the adaptationset tag
			if (name.equals("AdaptationSet")) {
				logDebug("DashParserAdaptationSet");
				readAdaptationSet(parser, contentProperties);
			} else {
				skip(parser);
			}
		}
	}
	
	
	private void readAdaptationSet(XmlPullParser parser, ContentProperties contentProperties) throws XmlPullParserException, IOException {
		
		parser.require(XmlPullParser.START_TAG, ns, "AdaptationSet");
		
		// First check if the AdaptationSet can be only video or audio
		String flavor = parser.getAttributeValue(null, "mimeType");
		if (flavor == null)
			flavor = parser.getAttributeValue(null, "contentType");
		// A set with neither attribute stops the whole parse, which ContentManager reports as
		// PARSING_ERROR.
		if (flavor == null)
			throw new XmlPullParserException("mimeType is null");
		
		while (parser.next() != XmlPullParser.END_TAG) {
			
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("ContentProtection")) {
				// let's specify which encryption method we are using
				readProtection(parser,  contentProperties);
			} else if (name.equals("Representation")) {
				// The set's flavor is always used here, because the code above has already thrown
				// if it was missing.
				readRepresentation(parser, contentProperties, flavor);
			} else {
				skip(parser);
			}
		}
		
		// The check ignores case, and the sort runs once per video set after all of its
		// Representations are read.
		if (flavor.toLowerCase().contains("video"))
			sortVideoBitrateList(contentProperties);
	}
	
	
	// Records the DRM system declared by a ContentProtection element
	private void readProtection(XmlPullParser parser, ContentProperties contentProperties) throws IOException, XmlPullParserException {
		
		parser.require(XmlPullParser.START_TAG, ns, "ContentProtection");
		
		String schemeIdUri = parser.getAttributeValue(null, "schemeIdUri");
		
		if (schemeIdUri.toLowerCase().contains(ContentProperties.PLAYREADY_UUID)) {
			contentProperties.addProtection(ContentProperties.ProtectionType.PLAYREADY);
			
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				skip(parser);
			}
			
		} else if (schemeIdUri.toLowerCase().contains(ContentProperties.WIDEVINE_UUID)) {
			contentProperties.addProtection(ContentProperties.ProtectionType.WIDEVINE);
			
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// The name includes the prefix because namespace processing is off; a pssh written
				// with another prefix is skipped.
				if (name.equals("cenc:pssh")) {
					readCencPssh(parser, contentProperties);
				} else 
					skip(parser);
			}
		} else {
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				skip(parser);
			}
		}
	}
	
	// Scans the pssh data after its 32-byte header and takes field 4 as the video id
	private void readCencPssh(XmlPullParser parser, ContentProperties contentProperties) throws IOException, XmlPullParserException {
		
		parser.require(XmlPullParser.START_TAG, ns, "cenc:pssh");
		
		if (parser.next() == XmlPullParser.TEXT) {
			String base64string = parser.getText();
			if (!TextUtils.isEmpty(base64string)) {
				byte[] data = Base64.decode(base64string, Base64.DEFAULT);
				// Reads one tag byte at a time: the field number is the upper five bits and the
				// wire type the lower three. For example, 0x22 gives field 4, wire type 2, and
				// 0x12 gives field 2, wire type 2.
				int i = 32;
				while (data.length > i) {
					byte tag = data[i++];
					int field = (tag & 0xFF) / 8;
					int wireType = tag & 0x07;
					
					if (field == 4) {
						if (i >= data.length)
							break;
						// The length is one signed byte, so only 0 to 127 is accepted, and it must
						// fit in the remaining data; otherwise the scan stops without a video id.
						// For example, length 6 followed by "abc123" sets the video id to
						// "abc123".
						byte value_size = data[i++];
						if (value_size < 0 || value_size > data.length - i)
							break;
						byte[] value = new byte[value_size];
						for (int x = 0; x < value_size; x++)
							value[x]= data[i+x];
						contentProperties.setVideoId(new String(value, "US-ASCII"));
						break;
					} else {
						switch (wireType) {
							// For a varint field, one value byte is stepped over.
							case 0:
								i+=1;
								break;
								
							// A length-delimited field skips its length byte plus that many bytes,
							// so with a length of 5 at i the next tag is read at i + 6. A negative
							// length ends the scan.
							case 2:
								if (i >= data.length || data[i] < 0) {
									i = data.length;
									break;
								}
								i+= 1 + data[i];
								break;
								
							default:
								break;
						}
					}
					
				}
			}
		}
		// Consumes through the closing pssh tag so the caller's loop continues at the next
		// sibling. An empty pssh has already reached it.
		if (parser.getEventType() != XmlPullParser.END_TAG)
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			skip(parser);
		}
	}
	
	
	private void readRepresentation(XmlPullParser parser, ContentProperties contentProperties, String mimeType) throws IOException, XmlPullParserException {
		
		parser.require(XmlPullParser.START_TAG, ns, "Representation");
		
		String flavor;
		
		if (mimeType == null) 
			flavor = parser.getAttributeValue(null, "mimeType");
		else 
			flavor = mimeType;
		if (flavor == null)
			flavor = parser.getAttributeValue(null, "contentType");

		String bitrate = parser.getAttributeValue(null, "bandwidth");
		
		// Flavors naming neither video nor audio, such as text tracks, record no bitrate.
		if (flavor.contains("video"))
			setVideoBitrate(bitrate, contentProperties);
		else if (flavor.contains("audio"))
			setAudioBitrate(bitrate, contentProperties);
		
		while (parser.next() != XmlPullParser.END_TAG) {
			
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			skip(parser);
		}
	}
	
	
	private void setAudioBitrate(String bitrate, ContentProperties contentProperties) {
		bitrate = bitrate.trim();
		// Each audio Representation overwrites the previous value, so the last non-empty bandwidth
		// read wins.
		contentProperties.setAudioBitrate(bitrate);
	}
	
	
	private void setVideoBitrate(String bitrate, ContentProperties contentProperties) {
		
		if (bitrateList == null)
			bitrateList = new ArrayList<Integer>();
		
		bitrate = bitrate.trim();
		try {
			// A bandwidth that is not an int is logged and left out of the list.
			int bitrateValue = Integer.parseInt(bitrate);
			bitrateList.add(bitrateValue);
			
		} catch (NumberFormatException e) {
			logWarning("ContentManager - setBitrate " + e);
		}
	}
	
	
	private void sortVideoBitrateList(ContentProperties contentProperties) {
		
		if (bitrateList.size() > 0) {
			// For example, bandwidths 3000000, 800000 and 1500000 give the array {800000, 1500000,
			// 3000000}, a min of 800000 and a max of 3000000.
			Integer[] sortBitrateList = bitrateList.toArray(new Integer[bitrateList.size()]);
			Arrays.sort(sortBitrateList);
			
			int count = 0;
			long minBitrate = sortBitrateList[0];
			long maxBitrate = sortBitrateList[sortBitrateList.length-1];
			int[] bitrates = new int[sortBitrateList.length];
			for(Integer i : sortBitrateList) {
				bitrates[count++] = i;
			}		
			
			contentProperties.setBitrateList(bitrates);		
			if (bitrateList.size()==1) {
				maxBitrate = minBitrate;
			}
			contentProperties.setMaxVideoBitrate(""+maxBitrate);
			contentProperties.setMinVideoBitrate(""+minBitrate);
		}
	}
	
	
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		
		if (parser.getEventType() != XmlPullParser.START_TAG) {
		     throw new IllegalStateException();
		}
		// Counts nesting from the current start tag: <a><b/></a> reaches depth 2 at <b>, 1 at </b>
		// and 0 at </a>, leaving the parser on the skipped element's end tag.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
	
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}
	
	// LOG functions
	private void logDebug(String text) {
		SecurePlayerLog.d("[ + " + TAG + " + ] " + text);
	}
	
	private void logWarning(String text) {
		SecurePlayerLog.w("[ + " + TAG + " + ] " + text);
	}
}
