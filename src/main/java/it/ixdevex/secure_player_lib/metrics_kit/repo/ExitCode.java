/*
 * Holds an exit code string, "0" unless set, and renders it inside a single ExitCode element
 * exactly as given.
 */
package it.ixdevex.secure_player_lib.metrics_kit.repo;

public class ExitCode {
    private String exitCode = "0";

    public void setExitCode(String exitCode) {
        this.exitCode = exitCode;
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<ExitCode>").append(exitCode).append("</ExitCode>");
        return sb.toString();
    }
}
