/*
 * Checked exception that keeps a numeric error code and its message as separate fields. The
 * inherited message joins them with no space, so code 401 with the text "Denied" gives
 * "Denied(401)".
 */
package it.ixdevex.mediakit;

public class TLHLSLicenseException extends Exception {
    private static final long serialVersionUID = -4070032019381730478L;
    
    private String errorMessage;
    private int errorCode;

    public TLHLSLicenseException(int errorCode, String errorMessage) {
	super(errorMessage + "(" + errorCode + ")");
	this.errorMessage = errorMessage;
	this.errorCode = errorCode;	
    }
    
    public int getErrorCode() {
	return this.errorCode;	
    }
    
    public String getErrorMessage() {
	return this.errorMessage;	
    }
    
}
