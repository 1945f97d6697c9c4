package com.briberix.apps.s3.dialog;

import java.io.File;

/**
 * One chooser row: the parent link or a subdirectory, ordered for display.
 */
final class FileEntry2 implements Comparable {
	
	final ChooseDirDialog owner;
	RowType2 type;
	File file;
	
	FileEntry2(ChooseDirDialog owner, RowType2 type, File file) {
		this.owner = owner;
		this.type = type;
		this.file = file;
	}
	
	/**
	 * Orders a PARENT row before everything else, then DIRECTORY rows before other types, then
	 * rows by case-sensitive name.
	 */
	public int compareEntries(FileEntry2 e2) {
		int result;
		if (type == RowType2.PARENT) {
			result = -1;
			
		} else if (e2.type == RowType2.PARENT) {
			result = 1;
			
		} else if (type == RowType2.DIRECTORY) {
			if (e2.type == RowType2.DIRECTORY)
				result = file.getName().compareTo(e2.file.getName());
			else
				result = -1;
		} else if (e2.type == RowType2.DIRECTORY) {
			result = 1;
			
		} else
			result = file.getName().compareTo(e2.file.getName());
		
		return result;
	}
	
	public int compareTo(Object another) {
		return compareEntries((FileEntry2) another);
	}
}
