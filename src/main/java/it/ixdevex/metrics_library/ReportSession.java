/*
 * Builds one session report from a start time, network events and raw XML sections, and turns it
 * into a Report element. The constructor stamps startTs, addNetworkEvent and addXml collect data,
 * and close stamps endTs. toXml writes the attributes, an optional Identity element, one NetEvent
 * per recorded event inside Networks, and then the raw sections in the order they were added. Call
 * close before toXml: until then endTs is written as the text "null" and no duration is written.
 */
package it.ixdevex.metrics_library;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class ReportSession implements IPacket {
    private String startTs;
    private String endTs;
    private Networks networks;
    /**
     * Raw XML fragments stored unchanged; toXml appends them after the Networks element.
     */
    private ArrayList<String> xmlSections;
    private IdentityInfo mIdentityInfo;
    private String playerId;


    public ReportSession() {
        this.startTs = MetricsKitUtilities.getTimestamp();
        this.networks = new Networks();
        this.xmlSections = new ArrayList<String>();
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    /**
     * Returns milliseconds from startTs to endTs as a decimal string, e.g. 10:00:00.000 to
     * 10:00:01.500 gives "1500". Returns "" before close() has set endTs, or when either stamp does
     * not match the pattern, and toXml then drops the attribute.
     */
    private String getDuration() {
        if (endTs == null)
            return "";
        // A new formatter is built on each call instead of being kept in a field, so no
        // SimpleDateFormat instance is shared.
        SimpleDateFormat utcFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // Both stamps are read in the same zone, so the difference does not depend on the device's
        // default time zone.
        utcFmt.setTimeZone(TimeZone.getTimeZone("gmt"));
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = utcFmt.parse(startTs);
            endDate = utcFmt.parse(endTs);
            long duration = endDate.getTime() - startDate.getTime();
            return duration + "";
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public String toXml() {
        StringBuilder xml = new StringBuilder();

        xml.append("<Report ");
        xml.append("startTs=\"" + startTs + "\" ");
        // This is written even before close(), when it appears as "null".
        xml.append("endTs=\"" + endTs + "\" ");
        String duration = getDuration();
        if (!TextUtils.isEmpty (duration))
            xml.append("sessionDuration=\"" + duration + "\" ");
        if (!TextUtils.isEmpty(playerId))
            xml.append("playerId=\"" + playerId + "\" ");
        // This writes the literal placeholder {XML_PACKET_NUMBER}, not a number.
        xml.append("msgNum=\"{XML_PACKET_NUMBER}\" ");
        xml.append(">");

        // An Identity element needs a non-empty cli; an intId alone writes nothing.
        if (mIdentityInfo != null && !TextUtils.isEmpty(mIdentityInfo.getCli())) {
            xml.append("<Identity ");
            xml.append("cli=\"" + mIdentityInfo.getCli() + "\" ");
            if (!TextUtils.isEmpty(mIdentityInfo.getIntId()))
                xml.append("intId=\"" + mIdentityInfo.getIntId() + "\" ");
            xml.append(" />");
        }

        xml.append("<Networks>");
        ArrayList<NetEvent> events = networks.getNetworkEvents();
        for(NetEvent event : events) {
            final String ts = event.getTs();
            final String connectivity = event.getNetworksInformations().getConnectivity();
            final String carrierId = event.getNetworksInformations().getMnc();
            xml.append("<NetEvent ts=\"" + ts + "\" connectivity=\"" + connectivity + "\" ");
            // If the mnc of an event is null or empty, that event gets no carrierId attribute.
            if (TextUtils.isEmpty(carrierId)) {
                xml.append("/>");
            } else {
                xml.append("carrierId=\"" + carrierId + "\" />");
            }
        }
        xml.append("</Networks>");

        // Sections follow the Networks element, in the order addXml received them.
        for (String section : xmlSections) {
            xml.append(section);
        }

        xml.append("</Report>");

        return xml.toString();
    }

    public void close() {
        this.endTs = MetricsKitUtilities.getTimestamp();
    }

    public void addXml(String section) {
        xmlSections.add(section);
    }

    /**
     * Each call adds one NetEvent to the session's Networks in call order; the two-argument
     * overload below does the same with only a connection type and an mnc.
     */
    public void addNetworkEvent(String operatorCode,
                                String apnCode,
                                String connectionType,
                                String mnc) {
        NetworkInformation netInfo = new NetworkInformation(operatorCode, apnCode, connectionType, mnc);
        NetEvent event = new NetEvent(netInfo);
        networks.addEvent(event);
    }

    public void addNetworkEvent(String connectionType, String mnc) {
        NetworkInformation netInfo = new NetworkInformation(connectionType, mnc);
        NetEvent event = new NetEvent(netInfo);
        networks.addEvent(event);
    }

    public void setIdentityInfo(IdentityInfo identityInfo) {
        mIdentityInfo = identityInfo;
    }

    @Override
    public UUID getId() {
        return null;
    }
}
