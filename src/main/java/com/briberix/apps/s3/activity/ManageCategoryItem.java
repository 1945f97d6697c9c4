/*
 * One row for ManageCategoryActivity: a RowType plus an untyped value, both of which can be
 * changed after construction.
 */
package com.briberix.apps.s3.activity;

class ManageCategoryItem {
	final ManageCategoryActivity activity;
	RowType type;
	Object value;
	ManageCategoryItem(ManageCategoryActivity activity, RowType type, Object value)
	{
		this.activity = activity;
		this.type = type;
		this.value = value;
	}
}
