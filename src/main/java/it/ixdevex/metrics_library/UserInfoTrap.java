/*
 * A trap that records an application or video state as a "state" parameter, with the level given
 * by the caller. It uses the rtt-taking base constructor with rtt 0, and the base class names its
 * type "userInfo". The State enum supplies the camelCase strings that callers pass in.
 */
package it.ixdevex.metrics_library;

public class UserInfoTrap extends Trap {
    private String state;

    public UserInfoTrap(Enums.LevelEnum level, String extra) {
        super(0, level);
        this.state = extra;
        this.parameters.add(new Parameter("state", extra));
    }


    public UserInfoTrap(Enums.LevelEnum level, String state, String assetId) {
        super(0, level);
        this.state = state;
        this.parameters.add(new Parameter("state", state));
        // assetId is added only for the playVideo and stopVideo states. For example, ("playVideo",
        // "42") gives two parameters, while ("applicationStart", x) gives only state.
        if (State.PLAY_VIDEO.toString().equals(state) ||
                State.STOP_VIDEO.toString().equals(state)) {
            this.parameters.add(new Parameter("assetId", assetId));
        }
    }

    public String getState() {
        return state;
    }

    public enum State {
        APPLICATION_START("applicationStart"),
        APPLICATION_CLOSE("applicationClose"),
        APPLICATION_BACKGROUND("applicationBackground"),
        APPLICATION_FOREGROUND("applicationForeground"),
        PLAY_VIDEO("playVideo"),
        STOP_VIDEO("stopVideo");

        private final String text;

        private State(String txt) {
            text = txt;
        }

        /**
         * Returns the camelCase text, which is what the constructor above compares against.
         */
        @Override
        public String toString() {
            return text;
        }
    }
}
