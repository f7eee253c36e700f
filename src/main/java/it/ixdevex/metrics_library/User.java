/*
 * Pairs a user name with a token; both are set once, through the constructor.
 */
package it.ixdevex.metrics_library;

public class User {
    private String name;
    private String token;

    public User(String name, String token) {
        this.name = name;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }
}
