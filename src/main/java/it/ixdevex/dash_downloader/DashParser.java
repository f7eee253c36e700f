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
    private static final String ns = null;

    public DashObj parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readMpd(parser);
        } finally {
            in.close();
        }
    }

    private DashObj readMpd(XmlPullParser parser) throws XmlPullParserException, IOException {
        DashObj localMainObj = new DashObj();
        parser.require(XmlPullParser.START_TAG, ns, "MPD");
        String type = parser.getAttributeValue(null, "type");
        localMainObj.setType(type);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Period")) {
                localMainObj.setPeriod(readPeriod(parser));
            } else {
                skip(parser);
            }
        }
        return localMainObj;
    }

    private DashObj.Period readPeriod(XmlPullParser parser) throws XmlPullParserException, IOException {
        DashObj.Period localObjPeriod = (new DashObj()).new Period();
        ArrayList<DashObj.Period.AdaptationSet> localListAdaptationSLocal = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "Period");

        localObjPeriod.setDuration(parser.getAttributeValue(null, "duration"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("AdaptationSet")) {
                localListAdaptationSLocal.add(readAdaptationSet(parser));
            } else {
                skip(parser);
            }
        }
        localObjPeriod.setAdaptationSetList(localListAdaptationSLocal);
        return localObjPeriod;
    }

    private DashObj.Period.AdaptationSet readAdaptationSet(XmlPullParser parser) throws XmlPullParserException, IOException {
        DashObj.Period localObjPeriod = new DashObj().new Period();
        DashObj.Period.AdaptationSet localObjSlocal = localObjPeriod.new AdaptationSet();
        ArrayList<DashObj.Period.AdaptationSet.ContentProtection> cPList = new ArrayList<>();
        ArrayList<DashObj.Period.AdaptationSet.Representation> rSLocList = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, "AdaptationSet");

        String mimeType = parser.getAttributeValue(null, "mimeType");

        if (mimeType == null){
            mimeType = parser.getAttributeValue(null, "contentType");
        }

        if (mimeType == null){
            throw new XmlPullParserException("mimeType is null");
        } else {
            localObjSlocal.setMimeType(mimeType);
        }

        localObjSlocal.setGroup(parser.getAttributeValue(null, "group"));
        localObjSlocal.setHeight(parser.getAttributeValue(null, "height"));
        localObjSlocal.setWidth(parser.getAttributeValue(null, "width"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("ContentProtection")) {
                cPList.add(readProtection(parser));
            } else if (name.equals("SegmentTemplate")) {
                localObjSlocal.setSegmentTemplate(readSegmentTemplate(parser));
            } else if (name.equals("Representation")) {
                rSLocList.add(readRepresentation(parser));
            } else {
                skip(parser);
            }
        }
        localObjSlocal.setContentProtectionList(cPList);
        localObjSlocal.setRepresentationList(rSLocList);
        return localObjSlocal;
    }

    private DashObj.Period.AdaptationSet.ContentProtection readProtection(XmlPullParser parser) throws IOException, XmlPullParserException {
        DashObj.Period localObjPeriod = new DashObj().new Period();
        DashObj.Period.AdaptationSet localObEntry = localObjPeriod.new AdaptationSet();
        DashObj.Period.AdaptationSet.ContentProtection localProtection = localObEntry.new ContentProtection();
        parser.require(XmlPullParser.START_TAG, ns, "ContentProtection");

        localProtection.setSchemeIdUri(parser.getAttributeValue(null, "schemeIdUri"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            skip(parser);
        }
        return localProtection;
    }

    private DashObj.Period.AdaptationSet.SegmentTemplate readSegmentTemplate(XmlPullParser parser) throws IOException, XmlPullParserException {
        DashObj.Period localObjPeriod = new DashObj().new Period();
        DashObj.Period.AdaptationSet localObAdSet = localObjPeriod.new AdaptationSet();
        DashObj.Period.AdaptationSet.SegmentTemplate localTemplate = localObAdSet.new SegmentTemplate();
        parser.require(XmlPullParser.START_TAG, ns, "SegmentTemplate");

        String timeScale = parser.getAttributeValue(null, "timescale");
        String media = parser.getAttributeValue(null, "media");
        String init = parser.getAttributeValue(null, "initialization");
        String duration = parser.getAttributeValue(null, "duration");
        String startNumber = parser.getAttributeValue(null, "startNumber");

        localTemplate.setMedia(media);
        localTemplate.setTimescale(timeScale);
        localTemplate.setInitialization(init);
        localTemplate.setDuration(duration);
        localTemplate.setStartNumber(startNumber);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            skip(parser);
        }
        return localTemplate;
    }


    private DashObj.Period.AdaptationSet.Representation readRepresentation(XmlPullParser parser) throws IOException, XmlPullParserException {
        DashObj.Period localObjPeriod = new DashObj().new Period();
        DashObj.Period.AdaptationSet localObEntry = localObjPeriod.new AdaptationSet();
        DashObj.Period.AdaptationSet.Representation localRepr = localObEntry.new Representation();
        parser.require(XmlPullParser.START_TAG, ns, "Representation");

        localRepr.setId(parser.getAttributeValue(null, "id"));
        localRepr.setCodecs(parser.getAttributeValue(null, "codecs"));
        localRepr.setWidth(parser.getAttributeValue(null, "width"));
        localRepr.setHeight(parser.getAttributeValue(null, "height"));
        localRepr.setBandwidth(parser.getAttributeValue(null, "bandwidth"));

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("BaseURL")) {
                localRepr.setBaseUrl(readBaseUrl(parser));
            } else {
                skip(parser);
            }
        }
        return localRepr;
    }

    private String readBaseUrl(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readValue(parser, "BaseURL");
    }

    private String readValue(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        String tagString;

        parser.require(XmlPullParser.START_TAG, ns, tagName);
        tagString = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tagName);

        return tagString;
    }

    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    //needed for 'tags of no interest' (complex or unwanted tags)
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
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
