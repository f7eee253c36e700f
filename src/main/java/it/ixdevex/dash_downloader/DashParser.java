/*
 * Turns an MPD XML stream into a DashObj with a pull parser, using one reader method per element
 * level: MPD, Period, AdaptationSet, then ContentProtection, SegmentTemplate and Representation,
 * and finally BaseURL. Each reader starts with the parser on its element's start tag, reads the
 * attributes, consumes children until its own end tag and leaves the parser there. The caller's
 * next() loop then resumes at the following sibling. Elements that no reader handles are passed
 * over whole by skip. Errors surface as XmlPullParserException or IOException from parse, and the
 * input stream is closed in every case.
 */
package it.ixdevex.dash_downloader;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helper class to parse mpd file
 * parser
 */
public class DashParser {

    private static final String TAG = "DashParser";
    /**
     * A null namespace makes require accept the named tag in any namespace.
     */
    private static final String ns = null;

    public DashObj parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, names come back as written, so a prefixed element
            // such as mpd:Period would not match the plain names compared below.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser work out the encoding from the stream itself.
            parser.setInput(in, null);
            // Moves to the root start tag. readMpd then requires it to be MPD, or throws.
            parser.nextTag();
            return readMpd(parser);
        } finally {
            in.close();
        }
    }

    private DashObj readMpd(XmlPullParser parser) throws XmlPullParserException, IOException {
        DashObj dashObj = new DashObj();
        parser.require(XmlPullParser.START_TAG, ns, "MPD");
        // Null when the root has no type attribute, which isLive treats as not live.
        String type = parser.getAttributeValue(null, "type");
        dashObj.setType(type);
        // Each child is consumed up to its own end tag, so the first END_TAG seen here is the MPD
        // closing tag. Text and other events are passed over.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Period")) {
                // Each Period replaces the previous one, so with several periods only the last is
                // kept.
                dashObj.setPeriod(readPeriod(parser));
            } else {
                skip(parser);
            }
        }
        return dashObj;
    }

    private DashObj.Period readPeriod(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Period is an inner class and needs an enclosing DashObj. A fresh one is made just for
        // that, separate from the object readMpd returns.
        DashObj.Period period = (new DashObj()).new Period();
        ArrayList<DashObj.Period.AdaptationSet> adaptationSetList = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "Period");

        period.setDuration(parser.getAttributeValue(null, "duration"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("AdaptationSet")) {
                adaptationSetList.add(readAdaptationSet(parser));
            } else {
                skip(parser);
            }
        }
        // The list is set even when empty, so a parsed Period never has a null adaptation list.
        period.setAdaptationSetList(adaptationSetList);
        return period;
    }

    private DashObj.Period.AdaptationSet readAdaptationSet(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Same pattern as readPeriod: the extra outer objects exist only so the inner classes can
        // be created.
        DashObj.Period period = new DashObj().new Period();
        DashObj.Period.AdaptationSet adaptationSet = period.new AdaptationSet();
        ArrayList<DashObj.Period.AdaptationSet.ContentProtection> contentProtectionList = new ArrayList<>();
        ArrayList<DashObj.Period.AdaptationSet.Representation> representationList = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, "AdaptationSet");

        String mimeType = parser.getAttributeValue(null, "mimeType");

        // Falls back to contentType, so DashObj may see a value like "video" instead of a full
        // mime type. Both contain "video".
        if (mimeType == null){
            mimeType = parser.getAttributeValue(null, "contentType");
        }

        if (mimeType == null){
            // A set with neither attribute aborts the whole parse, since nothing in this class
            // catches the exception.
            throw new XmlPullParserException("mimeType is null");
        } else {
            adaptationSet.setMimeType(mimeType);
        }

        adaptationSet.setGroup(parser.getAttributeValue(null, "group"));
        adaptationSet.setHeight(parser.getAttributeValue(null, "height"));
        adaptationSet.setWidth(parser.getAttributeValue(null, "width"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("ContentProtection")) {
                contentProtectionList.add(readProtection(parser));
            } else if (name.equals("SegmentTemplate")) {
                // A later SegmentTemplate in the same set overwrites an earlier one.
                adaptationSet.setSegmentTemplate(readSegmentTemplate(parser));
            } else if (name.equals("Representation")) {
                representationList.add(readRepresentation(parser));
            } else {
                skip(parser);
            }
        }
        // Both lists are set even when empty, so they are never null after parsing.
        adaptationSet.setContentProtectionList(contentProtectionList);
        adaptationSet.setRepresentationList(representationList);
        return adaptationSet;
    }

    private DashObj.Period.AdaptationSet.ContentProtection readProtection(XmlPullParser parser) throws IOException, XmlPullParserException {
        DashObj.Period period = new DashObj().new Period();
        DashObj.Period.AdaptationSet adaptationSet = period.new AdaptationSet();
        DashObj.Period.AdaptationSet.ContentProtection contentProtection = adaptationSet.new ContentProtection();
        parser.require(XmlPullParser.START_TAG, ns, "ContentProtection");

        // Only the scheme id is kept, and the children of ContentProtection are skipped.
        contentProtection.setSchemeIdUri(parser.getAttributeValue(null, "schemeIdUri"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            skip(parser);
        }
        return contentProtection;
    }

    private DashObj.Period.AdaptationSet.SegmentTemplate readSegmentTemplate(XmlPullParser parser) throws IOException, XmlPullParserException {
        DashObj.Period period = new DashObj().new Period();
        DashObj.Period.AdaptationSet adaptationSet = period.new AdaptationSet();
        DashObj.Period.AdaptationSet.SegmentTemplate segmentTemplate = adaptationSet.new SegmentTemplate();
        parser.require(XmlPullParser.START_TAG, ns, "SegmentTemplate");

        // Attributes are stored as raw strings, null when absent. DashObj parses them when
        // building urls.
        String timeScale = parser.getAttributeValue(null, "timescale");
        String media = parser.getAttributeValue(null, "media");
        String init = parser.getAttributeValue(null, "initialization");
        String duration = parser.getAttributeValue(null, "duration");
        String startNumber = parser.getAttributeValue(null, "startNumber");

        segmentTemplate.setMedia(media);
        segmentTemplate.setTimescale(timeScale);
        segmentTemplate.setInitialization(init);
        segmentTemplate.setDuration(duration);
        segmentTemplate.setStartNumber(startNumber);

        // Any children of SegmentTemplate are skipped, so only the attributes matter.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            skip(parser);
        }
        return segmentTemplate;
    }


    private DashObj.Period.AdaptationSet.Representation readRepresentation(XmlPullParser parser) throws IOException, XmlPullParserException {
        DashObj.Period period = new DashObj().new Period();
        DashObj.Period.AdaptationSet adaptationSet = period.new AdaptationSet();
        DashObj.Period.AdaptationSet.Representation representation = adaptationSet.new Representation();
        parser.require(XmlPullParser.START_TAG, ns, "Representation");

        representation.setId(parser.getAttributeValue(null, "id"));
        representation.setCodecs(parser.getAttributeValue(null, "codecs"));
        representation.setWidth(parser.getAttributeValue(null, "width"));
        representation.setHeight(parser.getAttributeValue(null, "height"));
        representation.setBandwidth(parser.getAttributeValue(null, "bandwidth"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("BaseURL")) {
                // If a representation has several BaseURL children, the last one wins. With none,
                // baseUrl stays null.
                representation.setBaseUrl(readBaseUrl(parser));
            } else {
                skip(parser);
            }
        }
        return representation;
    }

    private String readBaseUrl(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readValue(parser, "BaseURL");
    }

    /**
     * Reads the text of a simple element and checks that the parser ends on that element's end
     * tag, so unexpected content throws instead of being misread.
     */
    private String readValue(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        String tagString;

        parser.require(XmlPullParser.START_TAG, ns, tagName);
        tagString = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tagName);

        return tagString;
    }

    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For an empty element like <BaseURL/>, next() returns END_TAG straight away. The result
        // stays "" and the parser is already on the end tag that readValue requires.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // Advances past the text to the end tag.
            parser.nextTag();
        }
        return result;
    }

    //needed for 'tags of no interest' (complex or unwanted tags)
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Callers must be on a START_TAG, and anything else throws.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts open elements. Starting on a in <a><b/></a>, <b> raises it to 2, </b>
        // lowers it to 1 and </a> lowers it to 0. The parser is left on a's end tag, as the
        // calling loops expect.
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
}
