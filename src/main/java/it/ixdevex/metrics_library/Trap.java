/*
 * Abstract base for trap packets serialized as a Trap element. The default constructor gives each
 * trap a random UUID, INFO level, a creation Date and a timestamp formatted from it. Subclasses
 * add Parameters, and closeTrap later sets the level and measures rtt from creation. toXml writes
 * the attributes, then optional Net, User, Identity and HwPerf children, then the beforeCloseXml
 * hook (parameters by default), then the raw sections. packetNumber starts at a sentinel value,
 * and hasPacketNumber checks for it.
 */
package it.ixdevex.metrics_library;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public abstract class Trap implements IPacket {

    public List<Parameter> parameters;
    private NetworkInformation net;
    private User user;
    private int packetNumber;
    private long rtt;
    private UUID id;
    private Enums.LevelEnum level;
    private String timestamp;
    private String trapID;
    /**
     * Sentinel for "no number assigned"; hasPacketNumber compares against it.
     */
    private static final int NO_PACKET_NUMBER = -99999;
    private boolean isEnabledHwPerfInfo;
    private IdentityInfo mIdentityInfo;

    protected String name;
    private ArrayList<String> xmlSections;
    private Date startTSTrap;

    public Trap() {
        this.parameters = new ArrayList<Parameter>();
        this.packetNumber = NO_PACKET_NUMBER;
        this.startTSTrap = new Date();
        this.id = UUID.randomUUID();
        this.level = Enums.LevelEnum.INFO;
        this.timestamp = MetricsKitUtilities.formatTimestamp(startTSTrap);
        // This is a virtual call made from the constructor, so a subclass override runs before the
        // subclass's own fields are set.
        this.name = this.getTrapName();
        this.xmlSections = new ArrayList<String>();
    }

    /**
     * Here rtt and level come from the caller instead of being measured, and startTSTrap is not
     * set.
     */
    @Deprecated
    public Trap(long rtt, Enums.LevelEnum level) {
        this.parameters = new ArrayList<>();
        this.packetNumber = NO_PACKET_NUMBER;
        this.id = UUID.randomUUID();
        this.rtt = rtt;
        this.level = level;
        this.timestamp = MetricsKitUtilities.getTimestamp();
        this.name = this.getTrapName();
        this.xmlSections = new ArrayList<String>();
    }

    public String getTrapId() {
        // The result is "client_" followed by the UUID's string form.
        return "client" + "_" + id;
    }


    public void closeTrap(Enums.LevelEnum level) {
        this.level = level;
        Date now = new Date();
        // Example: a trap created at 1000 ms and closed at 1350 ms gets rtt 350.
        this.rtt = now.getTime() - startTSTrap.getTime();
    }


    protected String getTrapName() {
        String className = this.getClass().getSimpleName();
        // This removes every "Trap" in the simple name, so UserInfoTrap becomes "UserInfo" and
        // then "userInfo".
        className = className.replace("Trap", "");
        // Names shorter than two characters are left as they are, so a class named Trap gives "".
        if (className.length() >= 2) {
            final String firstLetter = className.substring(0, 1);
            className = className.substring(1);
            className = firstLetter.toLowerCase().concat(className);
        }
        return className;
    }

    public void setNetworkInformation(NetworkInformation netInformation) {
        this.net = netInformation;
    }

    public void setUserInformation(User user) {
        // A null user is ignored and any earlier user is kept.
        if (user != null) {
            this.user = user;
        }
    }

    public void setIdentityInfo(IdentityInfo identityInfo) {
        mIdentityInfo = identityInfo;
    }


    public void addXml(String xml) {
        xmlSections.add(xml);
    }

    public void enableHwPerfInfo() {
        isEnabledHwPerfInfo = true;
    }

    public boolean hasPacketNumber() {
        return packetNumber != NO_PACKET_NUMBER;
    }

    public boolean hasParameter(String name) {
        // Keys are matched ignoring case, and entries with empty keys are skipped; getParameter
        // below returns the first such match.
        if (TextUtils.isEmpty(name) || parameters == null) return false;

        for (Parameter item: parameters) {
            String key = item.getKey();
            if (!TextUtils.isEmpty(key)) {
                if (key.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public Parameter getParameter(String name) {
        if (TextUtils.isEmpty(name)) return null;

        for (Parameter item: parameters) {
            String key = item.getKey();
            if (!TextUtils.isEmpty(key)) {
                if (key.equalsIgnoreCase(name)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public String toXml() {
        StringBuilder xml = new StringBuilder();

        xml.append("<Trap ");
        xml.append("id=\"" + getTrapId() + "\" ");
        xml.append("ts=\"" + timestamp + "\" ");
        xml.append("msgNum=\"{XML_PACKET_NUMBER}\" ");
        xml.append("rtt=\"" + rtt + "\" ");
        xml.append("type=\"" + name.toString() + "\" ");
        xml.append("level=\"" + level.toString() + "\" ");
        xml.append(">");

        if (net != null) {
            xml.append("<Net ");
            xml.append("operator=\"" + net.getOperator() + "\" ");
            xml.append("apn=\"" + net.getApn() + "\" ");
            xml.append("connectivity=\"" + net.getConnectivity() + "\" ");
            final String carrierId = net.getMnc();
            if (!TextUtils.isEmpty(carrierId))
                xml.append("carrierId=\"" + carrierId + "\" ");
            xml.append(" />");
        }

        if (user != null) {
            // A User element is written only when the token is non-empty; name is optional.
            if (!TextUtils.isEmpty(user.getToken())) {
                xml.append("<User ");
                if (!TextUtils.isEmpty(user.getName()))
                    xml.append("name=\"" + user.getName() + "\" ");
                xml.append("token=\"" + user.getToken() + "\" ");
                xml.append(" />");
            }
        }

        if (mIdentityInfo != null && !TextUtils.isEmpty(mIdentityInfo.getCli())) {
            xml.append("<Identity ");
            xml.append("cli=\"" + mIdentityInfo.getCli() + "\" ");
            if (!TextUtils.isEmpty(mIdentityInfo.getIntId()))
                xml.append("intId=\"" + mIdentityInfo.getIntId() + "\" ");
            xml.append(" />");
        }

        if (isEnabledHwPerfInfo) {
            // The value is scaled by 100, and the int cast below truncates it toward zero.
            double cpuUsage = HwPerfInfo.readCPUUsage() * 100.0;
            long availableMem = HwPerfInfo.getAvailableInternalMemorySize();
            long totalMem = HwPerfInfo.getTotalInternalMemorySize();
            // percentage of available memory over the total
            double availableMemInPerc = (float) availableMem / totalMem * 100.0;
            int cpuLoad = (int) cpuUsage;
            int memLoad = (int) availableMemInPerc;
            xml.append("<HwPerf ");
            xml.append("cpuLoad=\"" + cpuLoad + "\" ");
            xml.append("memLoad=\"" + memLoad + "\" ");
            xml.append(" />");
        }

        // This hook runs after the standard children and before the raw sections. An override that
        // does not call super drops the parameter output.
        beforeCloseXml(xml);

        for (String section : xmlSections) {
            xml.append(section);
        }

        xml.append("</Trap>");

        return xml.toString();
    }

    protected void beforeCloseXml(StringBuilder xml) {
        xml.append(this.toParametersXml());
    }

    private String toParametersXml() {
        StringBuilder xml = new StringBuilder();

        for (Parameter param : parameters) {
            // Each parameter's own XML is appended in list order.
            xml.append(param.toXML());
        }

        return xml.toString();
    }

    @Override
    public UUID getId() {
        return id;
    }


    public int getPacketNumber() {
        return packetNumber;
    }

    public void setPacketNumber(int value) {
        this.packetNumber = value;
    }


    public String getName() {
        return name;
    }

    public long getRtt() {
        return rtt;
    }

    public Enums.LevelEnum getLevel() {
        return level;
    }

    public void setLevel(Enums.LevelEnum level) {
        // A null level is ignored.
        if (level != null)
            this.level = level;
    }
}
