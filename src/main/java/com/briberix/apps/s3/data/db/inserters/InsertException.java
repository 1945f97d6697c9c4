/*
 * Checked exception carrying the reason an inserter rejected its input values.
 */
package com.briberix.apps.s3.data.db.inserters;

public class InsertException extends Exception {
    public InsertException(String msg) {
        super(msg);
    }
}
