/*
 * Backs the chooser list with one row per DirEntry and handles taps on rows. The list it holds is
 * the same one given to ArrayAdapter, so clearing it and then re-adding through add() updates the
 * data the adapter shows. A tap on a directory row updates the dialog's currentDir and path label,
 * then rebuilds the rows from the dialog.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberix.apps.sc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

class ChooserAdapter extends ArrayAdapter implements View.OnClickListener {
	
	final ChooseDirDialog owner;
	private LayoutInflater inflater;
	private ArrayList entries;
	
	public ChooserAdapter(ChooseDirDialog owner, Context context, ArrayList entries) {
		super(context, 0, entries);
		this.owner = owner;
		this.entries = entries;	
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Only the two DirRowType values have icons; any other value throws.
	 */
	private int iconFor(DirRowType type) {
		int result;
		switch (type) {
			case PARENT:
				result = R.drawable.ic_parent;
				break;
			case DIRECTORY:
				result = R.drawable.ic_folder;
				break;
			default:
				throw new IllegalArgumentException("wrong row type!");
		}
		return result;
	}
	
	private String labelOf(DirEntry entry) {
		String result;
		if (entry.type == DirRowType.PARENT)
			result = getContext().getString(R.string.up_to_parent);
		else
			result = entry.file.getName();
		return result;
	}
	
	/**
	 * Must run after changeDir, because buildEntries reads owner.currentDir. The parameter of
	 * addAllEntries shadows the field, so the new list is copied into the held one.
	 */
	private void reload() {
		entries.clear();
		addAllEntries(owner.buildEntries());
	}
	
	private void changeDir(File dir) {
		owner.currentDir = dir;
		owner.pathView.setText(dir.getAbsolutePath());
	}

	private void addAllEntries(ArrayList entries) {
		Iterator it = entries.iterator();
		while (it.hasNext())
			add((DirEntry) it.next());
	}

	/**
	 * Rows are recycled, so the tag, listener, icon and label are set on every call, not only when
	 * a row is inflated.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		if (convertView == null)
			row = inflater.inflate(R.layout.file_chooser_listview_row, parent, false);
		else
			row = convertView;
		
		DirEntry entry = (DirEntry) entries.get(position);
		View rowBg = row.findViewById(R.id.background);
		rowBg.setTag(entry.file);
		rowBg.setOnClickListener(this);
		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		icon.setImageResource(iconFor(entry.type));
		TextView label = (TextView) row.findViewById(R.id.label);
		label.setText(labelOf(entry));
	
		return row;
	}

	public void onClick(View view) {
		if (view.getId() != R.id.background)
			throw new IllegalArgumentException("wrong view!");
		
		// The tag set in getView holds the row's File; a tap on one that is no longer a directory
		// does nothing.
		File dir = (File) view.getTag();
		if (dir.isDirectory()) {
			changeDir(dir);
			reload();
		}
	}
}
