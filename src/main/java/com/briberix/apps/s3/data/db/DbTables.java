package com.briberix.apps.s3.data.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holder of the content URIs in data.db.columns, under the names the callers use.
 */
public final class DbTables {

	private DbTables(){}

	public static final class ItemColumns implements BaseColumns {
		public static final Uri CONTENT_URI = com.briberix.apps.s3.data.db.columns.ItemColumns.CONTENT_URI;
	}

	public static final class TaskColumns implements BaseColumns {
		public static final Uri CONTENT_URI = com.briberix.apps.s3.data.db.columns.TaskColumns.CONTENT_URI;
	}

	public static final class GroupColumns implements BaseColumns {
		public static final Uri CONTENT_URI = com.briberix.apps.s3.data.db.columns.GroupColumns.CONTENT_URI;
	}

	public static final class CategoryColumns implements BaseColumns {
		public static final Uri CONTENT_URI = com.briberix.apps.s3.data.db.columns.CategoryColumns.CONTENT_URI;
	}

	public static final class DdayColumns implements BaseColumns {
		public static final Uri CONTENT_URI = com.briberix.apps.s3.data.db.columns.DdayColumns.CONTENT_URI;
	}
}
