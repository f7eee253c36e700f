package it.ixdevex.metrics_library;

public class IdentityInfo {
    private String cli;
    private String sign;

    public IdentityInfo(String cli, String sign) {
        this.cli = cli;
        this.sign = sign;
    }

    public String getCli() {
        return cli;
    }

    /**
     * The sign given at construction, written as the intId attribute.
     */
    public String getIntId() {
        return sign;
    }
}
