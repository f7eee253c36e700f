/*
 * Key/value pair rendered as a P element with an id attribute. The CDATA option wraps the value at
 * construction, so getValue also returns the wrapped text. For example, ("a", "x<y", true) renders
 * <P id="a"><![CDATA[x<y]]></P>.
 */
package it.ixdevex.metrics_library;

public class Parameter {
    private String key;
    private String value;

    public Parameter(String key, String value) {
        this(key, value, false);
    }

    public Parameter(String key, String value, boolean isCData) {

        this.key = key;

        this.value = (isCData) ? "<![CDATA[" + value + "]]>" : value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String toXML() {
        return "<P id=\"" + key + "\">" + value + "</P>";
    }
}
