package com.briberix.apps.s3.dialog;

import java.io.File;

/**
 * One chooser row: the parent link or a subdirectory, ordered for display.
 */
final class DirEntry implements Comparable {
	
	final ChooseDirDialog owner;
	DirRowType type;
	File file;
	
	DirEntry(ChooseDirDialog owner, DirRowType type, File file) {
		this.owner = owner;
		this.type = type;
		this.file = file;
	}
	
	/**
	 * Orders a PARENT row before everything else, then DIRECTORY rows before other types, then
	 * rows by case-sensitive name.
	 */
	public int compareEntries(DirEntry another) {
		int result;
		if (type == DirRowType.PARENT) {
			result = -1;
			
		} else if (another.type == DirRowType.PARENT) {
			result = 1;
			
		} else if (type == DirRowType.DIRECTORY) {
			if (another.type == DirRowType.DIRECTORY)
				result = file.getName().compareTo(another.file.getName());
			else
				result = -1;
		} else if (another.type == DirRowType.DIRECTORY) {
			result = 1;
			
		} else
			result = file.getName().compareTo(another.file.getName());
		
		return result;
	}
	
	public int compareTo(Object another) {
		return compareEntries((DirEntry) another);
	}
}
