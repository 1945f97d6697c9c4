/*
 * Publishes the content URI for ddays by appending the path segment dday to the provider's base
 * URI.
 */
package com.briberix.apps.s3.data.db.columns;

import android.net.Uri;
import android.provider.BaseColumns;

import com.briberix.apps.s3.data.db.Provider;

public final class DdayColumns implements BaseColumns {

    /** The content URI. */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(Provider.CONTENT_URI, "dday");

}
