/*
 * Lets the user browse directories below external storage and return one as the dialog result.
 * setupView first resolves the start directory from the intent and then fills the path label and
 * the list. ChooserAdapter changes currentDir and pathView as rows are tapped, and after each move
 * it rebuilds the list through buildEntries. The positive action writes the directory shown at
 * that moment back under the same extra key it was read from.
 */
package com.briberix.apps.s3.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briberix.apps.sc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ChooseDirDialog extends BaseDialog {

	/**
	 * ChooserAdapter changes this field during navigation, and doPositiveAction reports whatever
	 * it holds at that point.
	 */
	File currentDir;
	TextView pathView;
	
	/**
	 * Sets the limit for navigation: a parent is offered only when its path starts with this
	 * string.
	 */
	private final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		
	/**
	 * Skips hidden entries and plain files, so only visible directories become rows.
	 */
	private void addDirectory(ArrayList entries, File dir) {
		if (!dir.isHidden()) {
			if (dir.isDirectory()) {
				entries.add(new DirEntry(this, DirRowType.DIRECTORY, dir));	
			}
		}
	}

	private boolean isUnderRoot(File dir) {
		return (dir != null && dir.getAbsolutePath().startsWith(rootPath));
	}

	/**
	 * A missing extra and a path that does not exist both fall back to the external storage root.
	 */
	private void loadCurrentDir() {
		String path = getIntent().getStringExtra("extra_current_dir");
		if (path == null) {
			currentDir = Environment.getExternalStorageDirectory();
			
		} else {
			File dir = new File(path);
			if (!dir.exists()) 
				currentDir = Environment.getExternalStorageDirectory();
			else
				currentDir = dir;
		}
	}

	private void setupViews(View rootView) {
		pathView = (TextView) rootView.findViewById(R.id.path);
		pathView.setText(currentDir.getAbsolutePath());
		
		ListView list = (ListView) rootView.findViewById(R.id.select_list);
		ArrayList entries = buildEntries();
		ChooserAdapter adapter = new ChooserAdapter(this, getContext(), entries);
		list.setAdapter(adapter);
	}

	final ArrayList buildEntries() {
		ArrayList entries = new ArrayList();
		File parentDir = currentDir.getParentFile();
		// At the root, the parent lies above rootPath and gets no PARENT row, so navigation cannot
		// climb past it.
		if (isUnderRoot(parentDir))
			entries.add(new DirEntry(this, DirRowType.PARENT, parentDir));
		
		File[] files = currentDir.listFiles();
		// listFiles() returns null for directories that cannot be read
		if (files != null) {
			for (File file : files)
				addDirectory(entries, file);
		}
		Collections.sort(entries);
		return entries;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.alert_dialog_choose_dir;
	}


	public ChooseDirDialog(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	public void setupView(View rootView) {
		loadCurrentDir();
		setupViews(rootView);
	}

	@Override
	public boolean doPositiveAction() {
		// Reuses the incoming intent as the result data; the context must be an Activity for the
		// cast two lines down.
		Intent data = getIntent();
		data.putExtra("extra_current_dir", currentDir.getAbsolutePath());
		((Activity) getContext()).setResult(Activity.RESULT_OK, data);
		return true;
	}
}
