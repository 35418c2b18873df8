/*
 * Checked exception that carries an integer error code; the constants group codes by high byte,
 * 0x01xx for internal, JSON and data errors and 0x02xx for network, connection and server errors.
 */
package com.drateno.library.purchase3;

public class VerificationException extends Exception {

	    private static final long serialVersionUID = 8313530438886969644L;
	    public static final int INTERNAL_ERROR = 0x0100;
	    public static final int JSON_ERROR = 0x0101;
	    public static final int DATA_ERROR = 0x0102;
	    public static final int NETWORK_ERROR = 0x0200;
	    public static final int CONNECTION_ERROR = 0x0201;
	    public static final int SERVER_ERROR = 0x0202;
	    public static final int SERVER_DATA_ERROR = 0x0203;

	    private int mError;

	    public VerificationException(int error) {
	        mError = error;
	    }

	    public VerificationException(int error, Throwable throwable) {
	        super(throwable);
	        mError = error;
	    }

	    /**
	     * Package-private accessor for the code given at construction.
	     */
	    int error() {
	        return mError;
	    }
	}
