/*
 * One row in the file browser: a kind, a file and the dialog that owns it. Its natural order puts
 * the parent link first, then directories, then both file kinds together. Names are compared with
 * String.compareTo, so uppercase names sort before lowercase ones.
 */
package com.briberix.apps.s3.dialog;

import java.io.File;

final class FileEntry implements Comparable {
	
	final FileBrowserDialog owner;
	FileKind kind;
	File file;

	FileEntry(FileBrowserDialog dlg, FileKind kind, File file) {
		owner = dlg;
		this.kind = kind;
		this.file = file;
	}

	public int compareEntries(FileEntry another) {
		if (kind == FileKind.PARENT) {
			return -1;
		} else if (another.kind == FileKind.PARENT) {
			return 1;
		}
		if (kind == FileKind.DIRECTORY) {
			if (another.kind != FileKind.DIRECTORY) {
				return -1;
			}
			return file.getName().compareTo(another.file.getName());
		}
		if (another.kind == FileKind.DIRECTORY) {
			return 1;
		}
		return file.getName().compareTo(another.file.getName());
	}

	@Override
	public int compareTo(Object another) {
		// The cast assumes the list holds only FileEntry objects, as listEntries builds it.
		return compareEntries((FileEntry) another);
	}
}
