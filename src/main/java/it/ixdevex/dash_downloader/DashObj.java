/*
 * Holds a parsed DASH manifest as a tree of raw attribute strings: one Period containing
 * AdaptationSets, and each set has ContentProtection entries, an optional SegmentTemplate and
 * Representations. DashParser builds the tree through the setters, and the query methods only read
 * it. isWidevineProtected and getVideoBitrateList look only at adaptation sets whose mime type
 * contains "video". getUrlsToDownload walks every set and builds urls for the requested video
 * representation and for every non-video set. The ids returned by getVideoBitrateList are the
 * values that getUrlsToDownload compares against for video sets.
 */
package it.ixdevex.dash_downloader;

import android.util.Pair;

import com.google.android.exoplayer2.util.Util;

import it.ixdevex.utils_library.SecurePlayerLog;

import java.util.ArrayList;

/**
 * Helper class to parse mpd file
 * data model
 */
public class DashObj {

    /**
     * Holds the raw MPD type attribute, which is null when the manifest has none.
     */
    private String type; //static vod; dynamic live
    /**
     * Holds the single period read from the manifest. While it is null, the period-based queries
     * return false or an empty list.
     */
    private Period period;
    /**
     * Kept lowercase because it is matched by substring against the lowercased schemeIdUri. A
     * urn:uuid: value written in uppercase therefore still matches.
     */
    private final String WIDEVINE_UUID = "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";

    String getType() {
        return type;
    }

    void setType(String type) {
        this.type = type;
    }

    Period getPeriod() {
        return period;
    }

    void setPeriod(Period period) {
        this.period = period;
    }

    /**
     * Function to know is a content is Live or VOD
     * @return true if the content is live; a manifest without type is static
     */
    public boolean isLive() {
        // "static" or "STATIC" gives false, "dynamic" gives true, and so would any other non-null
        // value.
        return type != null && !type.equalsIgnoreCase("static");
    }

    /**
     * Function to know if a content is widevine protected
     * @return true if widevine protection is found
     */
    public boolean isWidevineProtected() {
        // Only adaptation sets whose mime type contains "video" are inspected, so protection
        // declared only on audio or text sets does not count.
        boolean isWidevine = false;
        Period period = this.getPeriod();
        if (period != null) {
            ArrayList<Period.AdaptationSet> adaptationSetList = period.getAdaptationSetList();
            if (adaptationSetList != null) {
                for (int i = 0; i < adaptationSetList.size(); i++) {
                    String mimeType = adaptationSetList.get(i).getMimeType();
                    if (mimeType != null && mimeType.toLowerCase().contains("video")) {
                        ArrayList<Period.AdaptationSet.ContentProtection> contentProtectionList = adaptationSetList.get(i).getContentProtectionList();
                        if (contentProtectionList != null) {
                            for (int k = 0; k < contentProtectionList.size(); k++) {
                                // A match sets the flag but the scan continues, and the result is
                                // the same either way.
                                if (contentProtectionList.get(k).getSchemeIdUri() != null && contentProtectionList.get(k).getSchemeIdUri().toLowerCase().contains(WIDEVINE_UUID))
                                    isWidevine = true;
                            }
                        }
                    }
                }
            }
        }
        return isWidevine;
    }

    /**
     * Function to get all bitrates available with the ids
     * Multi audio and subtitles/captions are not considered here
     * @return a list containing ids and bitrates for the video representations
     */
    public ArrayList<Pair<String, String>> getVideoBitrateList() {
        ArrayList<Pair<String, String>> videoBitrateInfo = new ArrayList<>();
        Period period = getPeriod();
        if (period != null) {
            ArrayList<Period.AdaptationSet> adaptationSetList = period.getAdaptationSetList();
            if (adaptationSetList != null) {
                for (int i = 0; i < adaptationSetList.size(); i++) {
                    String mime = adaptationSetList.get(i).getMimeType();
                    // The parser falls back to the contentType attribute, so this also matches a
                    // plain "video" value.
                    if (mime!= null && mime.toLowerCase().contains("video")){
                        ArrayList<Period.AdaptationSet.Representation> representationList = adaptationSetList.get(i).getRepresentationList();
                        if (representationList != null) {
                            for (int j = 0; j < representationList.size(); j++) {
                                // Both values are the raw id and bandwidth attribute strings, so
                                // either may be null, and the bandwidth is not parsed to a number.
                                videoBitrateInfo.add(new Pair<>(representationList.get(j).getId(), representationList.get(j).getBandwidth()));
                            }
                            // Returns right after the first video adaptation set that has a
                            // representation list, so representations in later video sets are not
                            // listed.
                            return videoBitrateInfo;
                        }
                    }
                }
            }
        }
        // The list is empty when there is no period, no adaptation set, or no video set with
        // representations.
        return videoBitrateInfo;
    }

    /**
     * Function to get the urls to download in order to download all the parts of a content.
     * This will return urls for all the audios, subtitles/captions and one video representation. The required video id could be
     * selected from the id + bitrates list obtained on {@link #getVideoBitrateList()}
     * @param requiredReprId The id for the video representations for which we want to download
     * @return a list with the complete urls of the parts to be downloaded
     */
    public ArrayList<String> getUrlsToDownload(String requiredReprId) {
        // Urls are collected in adaptation set order. Within a templated set, the init url comes
        // before its media urls, which follow in segment number order.
        ArrayList<String> urls = new ArrayList<>();

        Period period = this.getPeriod();
        if (period != null) {
            ArrayList<Period.AdaptationSet> adaptationSetList = period.getAdaptationSetList();
            if (adaptationSetList != null) {
                for (int i = 0; i < adaptationSetList.size(); i++) {
                    // flag to remember if this adaptation set is a video
                    boolean isAVideo = false;
                    String mime = adaptationSetList.get(i).getMimeType();
                    if (mime != null && mime.toLowerCase().contains("video")) {
                        isAVideo = true;
                    }
                    //first get segList
                    Period.AdaptationSet.SegmentTemplate segmentTemplate = adaptationSetList.get(i).getSegmentTemplate();
                    // A set with a segment template yields templated urls. Otherwise the urls come
                    // straight from each representation's BaseURL.
                    if (segmentTemplate != null) {
                        //case segmentTemplate
                        try {
                            //calc num of files
                            int periodDurationMs = (int) Util.parseXsDuration(this.period.getDuration());
                            // The segment duration counts timescale units, and the timescale is units per second (1 when absent).
                            float timescale = segmentTemplate.getTimescale() != null ? Float.parseFloat(segmentTemplate.getTimescale()) : 1;
                            // The segment count is period ms × timescale / 1000 / segment
                            // duration, rounded. PT30S gives 30000 ms, so with timescale 1000 and
                            // duration 2000 the count is 30000 × 1000 / 1000 / 2000 = 15 files. An
                            // uneven 31000 ms gives 15.5, which rounds to 16.
                            int numOfFiles = Math.round(periodDurationMs * timescale / 1000 / Integer.parseInt(segmentTemplate.getDuration()));
                            // Segment numbers start from the template's startNumber. A missing
                            // startNumber makes parseInt throw, and the catch below logs it and
                            // skips this set.
                            int startNumber = Integer.parseInt(segmentTemplate.getStartNumber());

                            String currentID = requiredReprId; // We force non-video to keep first representation

                            // A non-video set with an empty representation list throws here and is
                            // skipped by the catch.
                            if (!isAVideo)
                                currentID = adaptationSetList.get(i).getRepresentationList().get(0).getId();

                            //add init file
                            urls.add(segmentTemplate.getInitialization().replace("$RepresentationID$", currentID));
                            //loop to create file names to download
                            String fileTemplate = segmentTemplate.getMedia().replace("$RepresentationID$", currentID);
                            // Each pass substitutes the next number. With startNumber 1 and 3
                            // files, the media template "seg-$Number$.m4s" gives seg-1, seg-2 and
                            // seg-3.
                            for (int j = 0; j < numOfFiles; j++) {
                                String filePath = fileTemplate.replace("$Number$", String.valueOf(startNumber));
                                urls.add(filePath);
                                startNumber++;
                            }
                        } catch (Exception e) {
                            // Any failure in this set, such as a missing attribute, a bad number
                            // or a null id passed to replace, is only logged. Urls this set
                            // already added stay in the list, and the loop moves on to the next
                            // set.
                            SecurePlayerLog.w("DashObj - getUrlsToDownload: " + e);
                        }
                    } else {
                        //no segment template: use the base urls of the representations
                        ArrayList<Period.AdaptationSet.Representation> repSet = adaptationSetList.get(i).getRepresentationList();
                        // Unlike the templated branch, every representation of a non-video set is
                        // included here, not just the first one.
                        for (int y = 0; y < repSet.size(); y++) {
                            // The base url is added as is. It may be null when the representation
                            // had no BaseURL element.
                            String url = repSet.get(y).getBaseUrl();
                            String id = repSet.get(y).getId();
                            // A video representation is kept only when its id equals
                            // requiredReprId exactly, so a null requiredReprId adds no video url
                            // here.
                            if (!isAVideo || (id != null && id.equals(requiredReprId))) {
                                urls.add(url);
                            }
                        }
                    }
                }
            }
        }
        // The list is empty when there is no period or no adaptation sets.
        return urls;
    }

    /**
     * Period is an inner (non-static) class, so an instance can only be created through an
     * enclosing DashObj, as the parser does with a fresh one.
     */
    class Period {

        /**
         * Holds xs:duration text such as PT30S, which getUrlsToDownload converts to milliseconds
         * to count segments.
         */
        private String duration;
        /**
         * The parser sets this list even when it is empty, so it is null only on a Period that was
         * never filled.
         */
        private ArrayList<AdaptationSet> adaptationSetList;

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public ArrayList<AdaptationSet> getAdaptationSetList() {
            return adaptationSetList;
        }

        public void setAdaptationSetList(ArrayList<AdaptationSet> adaptationSetList) {
            this.adaptationSetList = adaptationSetList;
        }

        /**
         * Also an inner class of Period. The parser rejects a set that has neither a mimeType nor
         * a contentType attribute.
         */
        class AdaptationSet {
            /**
             * Holds the mimeType attribute, or the contentType attribute when mimeType is missing.
             */
            private String mimeType;
            private String group;
            private String width;
            private String height;
            /**
             * Holds an empty list when the set has no ContentProtection child.
             */
            private ArrayList<ContentProtection> contentProtectionList;
            /**
             * Null when the set has no SegmentTemplate child. If several appear, the last one read
             * is kept.
             */
            private SegmentTemplate segmentTemplate;
            private ArrayList<Representation> representationList;

            public String getGroup() {
                return group;
            }

            public void setGroup(String group) {
                this.group = group;
            }

            public String getMimeType() {
                return mimeType;
            }

            public void setMimeType(String mimeType) {
                this.mimeType = mimeType;
            }

            public String getWidth() {
                return width;
            }

            public void setWidth(String width) {
                this.width = width;
            }

            public String getHeight() {
                return height;
            }

            public void setHeight(String height) {
                this.height = height;
            }

            public ArrayList<ContentProtection> getContentProtectionList() {
                return contentProtectionList;
            }

            public void setContentProtectionList(ArrayList<ContentProtection> contentProtectionList) {
                this.contentProtectionList = contentProtectionList;
            }

            public SegmentTemplate getSegmentTemplate() {
                return segmentTemplate;
            }

            public void setSegmentTemplate(SegmentTemplate segmentTemplate) {
                this.segmentTemplate = segmentTemplate;
            }

            public ArrayList<Representation> getRepresentationList() {
                return representationList;
            }

            public void setRepresentationList(ArrayList<Representation> representationList) {
                this.representationList = representationList;
            }

            /**
             * Keeps only the schemeIdUri attribute, which isWidevineProtected searches.
             */
            class ContentProtection {
                private String schemeIdUri;

                public String getSchemeIdUri() {
                    return schemeIdUri;
                }

                public void setSchemeIdUri(String schemeIdUri) {
                    this.schemeIdUri = schemeIdUri;
                }
            }

            /**
             * All attributes are kept as raw strings and parsed only in getUrlsToDownload. Any of
             * them is null when absent.
             */
            class SegmentTemplate {
                /**
                 * Units per second; getUrlsToDownload treats null as 1.
                 */
                private String timescale;
                /**
                 * The url template for media segments. Both $RepresentationID$ and $Number$ are
                 * replaced to form each segment url.
                 */
                private String media;
                /**
                 * The init url template. Only $RepresentationID$ is replaced.
                 */
                private String initialization;
                /**
                 * The segment length in timescale units, parsed as an int.
                 */
                private String duration;
                /**
                 * The number used for the first media segment.
                 */
                private String startNumber;

                public String getTimescale() {
                    return timescale;
                }

                public void setTimescale(String timescale) {
                    this.timescale = timescale;
                }

                public String getMedia() {
                    return media;
                }

                public void setMedia(String media) {
                    this.media = media;
                }

                public String getInitialization() {
                    return initialization;
                }

                public void setInitialization(String initialization) {
                    this.initialization = initialization;
                }

                public String getDuration() {
                    return duration;
                }

                public void setDuration(String duration) {
                    this.duration = duration;
                }

                public String getStartNumber() {
                    return startNumber;
                }

                public void setStartNumber(String startNumber) {
                    this.startNumber = startNumber;
                }
            }

            /**
             * Values are raw attribute strings. Only id, bandwidth and baseUrl are read by
             * DashObj's own methods.
             */
            class Representation {
                private String id;
                private String codecs;
                private String width;
                private String height;
                /**
                 * The bandwidth as written in the manifest, which getVideoBitrateList reports
                 * unparsed.
                 */
                private String bandwidth;
                /**
                 * The text of the BaseURL child: an empty string for an empty element, and null
                 * when the element is absent.
                 */
                private String baseUrl;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getCodecs() {
                    return codecs;
                }

                public void setCodecs(String codecs) {
                    this.codecs = codecs;
                }

                public String getWidth() {
                    return width;
                }

                public void setWidth(String width) {
                    this.width = width;
                }

                public String getHeight() {
                    return height;
                }

                public void setHeight(String height) {
                    this.height = height;
                }

                public String getBandwidth() {
                    return bandwidth;
                }

                public void setBandwidth(String bandwidth) {
                    this.bandwidth = bandwidth;
                }

                public String getBaseUrl() {
                    return baseUrl;
                }

                public void setBaseUrl(String baseUrl) {
                    this.baseUrl = baseUrl;
                }
            }
        }
    }
}
