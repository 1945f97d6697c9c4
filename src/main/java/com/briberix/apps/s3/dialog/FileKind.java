/*
 * Row kinds for the browser; FileEntry sorts PARENT first, then DIRECTORY, then both file kinds by
 * name.
 */
package com.briberix.apps.s3.dialog;

enum FileKind {
	PARENT, DIRECTORY, DB_FILE, CSV_FILE
}
