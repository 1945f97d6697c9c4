/*
 * Kinds of chooser rows: the way up, and a subdirectory.
 */
package com.briberix.apps.s3.dialog;

enum DirRowType {

	PARENT, DIRECTORY;
}
