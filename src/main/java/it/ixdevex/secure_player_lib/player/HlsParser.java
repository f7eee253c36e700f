/*
 * Extracts video bitrates and protection from an HLS master playlist given as text. Bitrates come
 * from stream-info lines whose CODECS name an avc1, hvc1 or hev1 codec, and they are stored sorted
 * along with their min and max. Protection is PlayReady if a DXDRM line says so. Otherwise the
 * first variant playlist is fetched and checked for an AES-128 key, and CLEAR is recorded when
 * neither is found.
 */
package it.ixdevex.secure_player_lib.player;

import it.ixdevex.utils_library.SecurePlayerLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @class HlsParser
 * 
 *        Temp class to parse HLS manifests
 */
public class HlsParser {

	private static final String TAG = "HlsParser";

	public void parse(String manifestUrl, String manifest, ContentProperties contentProperties) {

		// Look for BANDWIDTH values
		Pattern hlsBandwidthRegex = Pattern.compile("#EXT-X-STREAM-INF:.*?BANDWIDTH=(\\d+).*?CODECS=(\".*?avc1.*?\"|\".*?hvc1.*?\"|\".*?hev1.*?\")", Pattern.CASE_INSENSITIVE);
		// Because . stops at line ends, BANDWIDTH and CODECS must sit on the same tag line with
		// BANDWIDTH first; an audio-only variant whose codecs name none of the three video codecs
		// is left out.
		Matcher hls = hlsBandwidthRegex.matcher(manifest);

		setVideoBitrate(hls, contentProperties);

		// Check if the manifest has DRM info
		Pattern hlsProtectionRegex = Pattern.compile("#EXT-X-DXDRM:.*?MECHANISM=(.*)", Pattern.CASE_INSENSITIVE);
		Matcher drm = hlsProtectionRegex.matcher(manifest);

		setProtection(manifestUrl, drm, contentProperties, manifest);
	}

	private void setProtection(String manifestUrl, Matcher hlsDrm, ContentProperties contentProperties, String manifest) {
		
		boolean contentProtectionFound = false;
		
		while (hlsDrm.find()) {
			// Catch DRM type
			String drmType = hlsDrm.group(1);
			
			// Only PlayReady is recognised; any other mechanism counts as not found and leads on
			// to the AES-128 check.
			if (drmType != null && drmType.toLowerCase().contains("playready")) {
				contentProperties.addProtection(ContentProperties.ProtectionType.PLAYREADY);
				contentProtectionFound = true;
			}
		}

		// Need some more trick to detect if HLS stream is encrypted with AES-128:
		// download m3u8 playlist to find #EXT-X-KEY tag
		if (!contentProtectionFound) {
			Pattern hlsContentRegex = Pattern.compile("(.*m3u8)", Pattern.CASE_INSENSITIVE);
			// The match runs from the start of the first line containing "m3u8" to the last "m3u8"
			// on that line, so a plain URI line such as "v1/index.m3u8" is taken whole.
			Matcher hlsUrlMatcher = hlsContentRegex.matcher(manifest);
			if (hlsUrlMatcher.find()) {
				Scanner scan = null;
				try {
					String hlsUrlMatch = hlsUrlMatcher.group(1);
					// Resolves the variant URI against the master URL. For example,
					// ".../hls/master.m3u8" with "v1/index.m3u8" gives ".../hls/v1/index.m3u8", and
					// an absolute URI stays as it is.
					URL url = new URL(new URL(manifestUrl), hlsUrlMatch);

					scan = new Scanner(url.openStream(), "UTF-8");
					// The \A delimiter makes next() return the whole stream as one token; an empty
					// body throws and is logged like any fetch error.
					String content = scan.useDelimiter("\\A").next();

					Pattern p = Pattern.compile("(EXT-X-KEY.*)", Pattern.CASE_INSENSITIVE);
					Matcher keyMatcher = p.matcher(content);
					// Only the first EXT-X-KEY line is checked, so an AES-128 key that appears
					// after another method's key is not seen.
					if (keyMatcher.find()) {
						String keyTag = keyMatcher.group(1);
						if (keyTag != null && keyTag.toLowerCase().contains("aes-128")) {
							contentProtectionFound = true;
							contentProperties.addProtection(ContentProperties.ProtectionType.AES128);
						}
					}

				} catch (Exception e) {
					logWarning("HlsParserParsing HLS error" + e);
				} finally {
					if (scan != null) scan.close();
				}
			}
		}
		
		// Storing CLEAR means an HLS parse never leaves the list empty; getProtection still
		// prefers any other type present.
		if (!contentProtectionFound)
			contentProperties.addProtection(ContentProperties.ProtectionType.CLEAR);
	}
	
	
	
	private void setVideoBitrate(Matcher hlsPlaylist, ContentProperties contentProperties) {

		ArrayList<Integer> bitrateList = new ArrayList<Integer>();

		while (hlsPlaylist.find()) {
			// Catch video bitrate
			String bitrate = hlsPlaylist.group(1);
			// Group 1 is digits only, so removing quotes and trimming leave it unchanged; a value
			// above 2147483647 fails parseInt and is skipped with a warning.
			if (bitrate.contains("\"")) {
				bitrate = bitrate.replace("\"", "");
			}
			bitrate = bitrate.trim();

			try {
				int bitrateValue = Integer.parseInt(bitrate);
				bitrateList.add(bitrateValue);
			} catch (NumberFormatException e) {
				logWarning("ContentManager - setBitrate " + e);
			}
		}

		if (bitrateList.size() > 0) {
			Integer[] sortBitrateList = bitrateList.toArray(new Integer[bitrateList.size()]);
			Arrays.sort(sortBitrateList);

			int count = 0;
			long minBitrate = sortBitrateList[0];
			long maxBitrate = sortBitrateList[sortBitrateList.length - 1];
			int[] bitrates = new int[sortBitrateList.length];
			for (Integer i : sortBitrateList) {
				bitrates[count++] = i;
			}

			contentProperties.setBitrateList(bitrates);
			if (bitrateList.size() == 1) {
				maxBitrate = minBitrate;
			}
			contentProperties.setMaxVideoBitrate("" + maxBitrate);
			contentProperties.setMinVideoBitrate("" + minBitrate);
		}
	}

	// LOG functions

	private void logWarning(String text) {
		SecurePlayerLog.w("[" + TAG + "] " + text);
	}

	private void logNotice(String text) {
		SecurePlayerLog.w("[" + TAG + "] " + text);
	}

	private void logDebug(String text) {
		SecurePlayerLog.d("[" + TAG + "] " + text);
	}

}
