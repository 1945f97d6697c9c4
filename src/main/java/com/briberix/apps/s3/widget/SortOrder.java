package com.briberix.apps.s3.widget;

/**
 * Chooses whether groups or tasks are listed first.
 */
public enum SortOrder {
	GROUP_FIRST,

	TASK_FIRST
}
