package com.briberix.apps.s3.data.db.updater;

/**
 * exception use to get validation error message
 * 
 */
public class ValidationException extends Exception {
    /**
     * constructor for ValidationException
     * 
     * @param message
     *            message
     */
    public ValidationException(String message) {
        // The message names the rule that was broken and is the only detail carried.
        super(message);
    }
}
