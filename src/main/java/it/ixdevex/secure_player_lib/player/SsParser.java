/*
 * Reads a Smooth Streaming manifest from an XML stream and records what it finds in a
 * ContentProperties: PlayReady protection, the audio bitrate, and the sorted list plus minimum and
 * maximum of the video bitrates. parse drives a recursive descent. Each read method requires its
 * own start tag, loops over child start tags until its own end tag, and hands unknown children to
 * skip. Video bitrates gather in the bitrateList field as QualityLevel elements are read, and are
 * published when a video StreamIndex closes.
 */
package it.ixdevex.secure_player_lib.player;

import android.util.Xml;

import it.ixdevex.utils_library.SecurePlayerLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SsParser {

    private static final String TAG = "SsParser";
    /**
     * Passed to require as the namespace, so any namespace matches; parse also turns namespace
     * processing off.
     */
    private static final String ns = null;
    /**
     * Video bitrates collected across every video StreamIndex this instance reads; created on
     * first use and not cleared between streams.
     */
    private ArrayList<Integer> bitrateList;

    public void parse(InputStream in, ContentProperties contentProperties) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves past the XML declaration and any leading whitespace to the root start tag,
            // which readSmoothStreamingMedia then requires.
            parser.nextTag();
            readSmoothStreamingMedia(parser, contentProperties);
        } finally {
            // The stream is closed here even when parsing throws, so callers must not reuse it
            // afterwards.
            in.close();
        }
    }

    private void readSmoothStreamingMedia(XmlPullParser parser, ContentProperties contentProperties)
            throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, "SmoothStreamingMedia");

        // Each child handler returns positioned on its child's end tag, so the next END_TAG seen
        // here is the root's own closing tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("StreamIndex")) {
                readStreamIndex(parser, contentProperties);
            } else if (name.equals("Protection")) {
                readProtection(parser, contentProperties);
            } else {
                skip(parser);
            }
        }
    }

    private void readProtection(XmlPullParser parser, ContentProperties contentProperties) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, ns, "Protection");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("ProtectionHeader")) {
                readProtectionHeader(parser, contentProperties);
            } else {
                skip(parser);
            }
        }
    }

    private void readProtectionHeader(XmlPullParser parser, ContentProperties contentProperties) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "ProtectionHeader");

        String systemId = parser.getAttributeValue(null, "SystemID");
        // The lowercased SystemID is searched for the PlayReady identifier constant; on a match
        // the protection is recorded and any child elements are skipped until the header's end
        // tag.
        if (systemId.toLowerCase().contains(ContentProperties.PLAYREADY_UUID)) {
            contentProperties.addProtection(ContentProperties.ProtectionType.PLAYREADY);
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                skip(parser);
            }

        } else {
            // For other systems the header, with its encoded payload, is skipped through its end
            // tag.
            skip(parser);
        }
    }

    private void readStreamIndex(XmlPullParser parser, ContentProperties contentProperties) throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, "StreamIndex");
        // The stream type is read once here and passed to each QualityLevel to choose between
        // video and audio handling.
        String streamType = parser.getAttributeValue(null, "Type");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("QualityLevel")) {
                readQualityLevel(parser, contentProperties, streamType);
            } else {
                skip(parser);
            }
        }
        // Once every QualityLevel of a video stream has been read, the collected bitrates are
        // sorted and published.
        if (streamType != null && streamType.toLowerCase().contains("video")) {
            sortVideoBitrateList(contentProperties);
        }
    }

    private void readQualityLevel(XmlPullParser parser, ContentProperties contentProperties, String streamType) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "QualityLevel");
        String bitrate = parser.getAttributeValue(null, "Bitrate");

        if (streamType.contains("video")) {
            setVideoBitrate(bitrate, contentProperties);
        } else if (streamType.contains("audio")) {
            setAudioBitrate(bitrate, contentProperties);
        }
        // Advances to the next tag; for a QualityLevel with no child elements that is its own end
        // tag, so the StreamIndex loop goes on to the next sibling.
        parser.nextTag();
    }

    private void setAudioBitrate(String bitrate, ContentProperties contentProperties) {
        // The trimmed text is stored as a string, without numeric parsing.
        bitrate = bitrate.trim();
        contentProperties.setAudioBitrate(bitrate);
    }

    private void setVideoBitrate(String bitrate, ContentProperties contentProperties) {

        if (bitrateList == null) {
            bitrateList = new ArrayList<>();
        }
        bitrate = bitrate.trim();
        // A value that is not a plain integer after trimming, such as 1.5e6, is logged and left
        // out of the list rather than failing the parse.
        try {
            bitrateList.add(Integer.parseInt(bitrate));
        } catch (NumberFormatException nfe) {
            logWarning("ContentManager - setBitrate " + nfe);
        }
    }

    private void sortVideoBitrateList(ContentProperties contentProperties) {
        // With no or an empty list, none of the bitrate properties are set.
        if (bitrateList != null && bitrateList.size() > 0) {
            // Example: collected bitrates 1500000, 300000, 800000 sort to 300000, 800000, 1500000;
            // that int array becomes the bitrate list, the minimum becomes "300000" and the
            // maximum "1500000".
            Integer array[] = bitrateList.toArray(new Integer[bitrateList.size()]);
            Arrays.sort(array);
            int[] bitrateSortList = new int[array.length];

            int idx = 0;

            for (Integer bitrate : array) {
                bitrateSortList[idx++] = bitrate;
            }
            contentProperties.setBitrateList(bitrateSortList);

            long minBitrate = bitrateSortList[0];
            long maxBitrate = minBitrate;
            // With a single bitrate the maximum stays equal to the minimum, so both properties get
            // the same value.
            if (bitrateList.size() > 1)
                maxBitrate = bitrateSortList[bitrateSortList.length - 1];
            contentProperties.setMaxVideoBitrate("" + maxBitrate);
            contentProperties.setMinVideoBitrate("" + minBitrate);
        }
    }

    // Skips the current element including all of its nested children
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must be called while positioned on a start tag, which the depth counter counts as 1.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        // Example: on <A><B/></A>, B's start raises depth to 2, its end lowers it to 1, and A's
        // end reaches 0, leaving the parser on A's end tag as callers expect.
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

    private void logDebug(String message) {
        SecurePlayerLog.d("[ + DashParser + ] " + message);
    }

    private void logWarning(String message) {
        SecurePlayerLog.w("[ + DashParser + ] " + message);
    }

}
