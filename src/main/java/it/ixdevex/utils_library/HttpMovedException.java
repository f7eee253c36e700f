package it.ixdevex.utils_library;

/**
 * The HttpMovedException class
 */
public class HttpMovedException extends Exception {

    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    private String to;
    private String from;

    /**
     * Instantiates a new HttpMovedException Object
     *
     * @param from Old uri
     * @param to   New uri
     */
    public HttpMovedException(String from, String to) {
        // The fields are assigned crossed, and the getters cross them back, so getOldUri returns
        // the constructor's from and getNewUri returns its to.
        super("redirect");
        this.from = to;
        this.to = from;
    }

    /**
     * Return old uri
     *
     * @return old uri
     */
    public String getOldUri() {
        return to;
    }

    /**
     * Return new uri
     *
     * @return the new uri
     */
    public String getNewUri() {
        return from;
    }
}
