/*
 * Checked exception for database errors; the Exception constructor keeps only the message, while
 * the two-argument form also keeps the cause.
 */
package com.gardetor.android.exceptions;

public class DBException extends Exception {

    private static final long serialVersionUID = -8084564202522488076L;

    public DBException() {
        super();
    }

    public DBException(String message) {
        super(message);
    }
    
    public DBException(Exception e) {
    	super(e.getMessage());
    }
    
    public DBException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
