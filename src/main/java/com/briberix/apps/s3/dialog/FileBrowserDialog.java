/*
 * Lists one directory level under external storage, starting from the last saved path, and owns
 * one progress dialog that subclasses show during import or export. listEntries builds FileEntry
 * rows and sorts them in FileEntry's order. The rows are a parent link while the parent is still
 * under the storage root, then subdirectories, then .db and .csv files when showFiles is set.
 * setupView hands the rows to FileChooserAdapter and sizes the ListView to fit all of them.
 * dismissProgress drops the progress dialog for good, so this instance cannot show it again.
 */
package com.briberix.apps.s3.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.sc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Browses directories below external storage. Subclasses set showFiles and override
 * onCsvFileSelected and onDbFileSelected.
 */
public class FileBrowserDialog extends BaseDialog {

	/**
	 * Read in addEntry; when false, only directories are listed.
	 */
	protected boolean showFiles;
	/**
	 * Fixed when the dialog is built; isUnderRoot compares paths against it as a string prefix.
	 */
	private final String rootPath = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Created once in the constructor and set to null by dismissProgress.
	 */
	private ProgressDialog progressDialog;
	AppPrefs prefs;
	private TextView pathView;
	/**
	 * Directory being listed; ExportDialog creates its files here.
	 */
	protected File currentDir;
	private ListView listView;

	public FileBrowserDialog(Context context, Intent intent) {
		super(context, intent);
		prefs = AppPrefs.getInstance(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false); // don't close on back
	}

	private void addEntry(ArrayList list, File fi) {
		// Hidden entries are skipped first and directories are always added; files are added only
		// when showFiles is on and the name ends in .db or .csv, in any case.
		if (fi.isHidden()) {
			return;
		}
		if (fi.isDirectory()) {
			list.add(new FileEntry(this, FileKind.DIRECTORY, fi));
			return;
		}
		if (!showFiles || !fi.isFile()) {
			return;
		}
		if (isDbFile(fi)) {
			list.add(new FileEntry(this, FileKind.DB_FILE, fi));
		} else if (isCsvFile(fi)) {
			list.add(new FileEntry(this, FileKind.CSV_FILE, fi));
		}
	}

	void setListHeight(int items) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView
				.getLayoutParams();
		float density = listView.getResources().getDisplayMetrics().density;
		// For example, 4 rows at density 2.0 give 4 * (90 + 1) = 364 pixels.
		params.height = (int) (items * (45 * density + 1) + 0.5f); // (item height + divider) * count
		listView.setLayoutParams(params);
	}

	final void setCurrentDir(File dir) {
		currentDir = dir;
		pathView.setText(dir.getAbsolutePath());
	}

	final boolean isDbFile(File fi) {
		return fi.getName().toLowerCase(Locale.US).endsWith(".db");
	}

	final boolean isCsvFile(File fi) {
		return fi.getName().toLowerCase(Locale.US).endsWith(".csv");
	}

	private boolean isUnderRoot(File fi) {
		// A null parent, as getParentFile returns for a filesystem root, fails the check.
		return fi != null && fi.getAbsolutePath().startsWith(rootPath);
	}

	// start at the last used dir
	private File defaultDir() {
		// Uses the stored path as it is; if that path cannot be read, listFiles gives null and the
		// list stays empty apart from any parent link.
		return new File(prefs.getLastExternalStoragePath());
	}

	// get a list of files and add ../ if appropriate
	ArrayList listEntries() {
		ArrayList ret = new ArrayList();
		File parent = currentDir.getParentFile();
		// At the storage root itself the parent is outside rootPath, so no parent link is offered.
		if (isUnderRoot(parent)) {
			ret.add(new FileEntry(this, FileKind.PARENT, parent));
		}
		File[] fileList = currentDir.listFiles();
		if (fileList != null) { // null when the dir can't be read
			for (File fi : fileList) {
				addEntry(ret, fi);
			}
		}
		// Uses FileEntry.compareTo: the parent link first, then directories, then files, each
		// group by name.
		Collections.sort(ret);
		return ret;
	}

	protected void showToast(int msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setupView(View view) {
		pathView = (TextView) view.findViewById(R.id.path);
		// pathView must be found before setCurrentDir runs, because setCurrentDir writes the path
		// into it.
		setCurrentDir(defaultDir());
		listView = (ListView) view.findViewById(R.id.select_list);
		ArrayList list = listEntries();
		listView.setAdapter(new FileChooserAdapter(this, getContext(), 0,
				list));
		setListHeight(list.size());
	}

	protected void onCsvFileSelected(File f) {
	}

	protected void onDbFileSelected(File f) {
	}

	protected void showImportProgress() {
		// Does nothing while the dialog is already showing, or after dismissProgress has set it to
		// null.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog
					.setMessage(getContext().getString(R.string.importing));
			progressDialog.show();
		}
	}

	protected void showExportProgress() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog
					.setMessage(getContext().getString(R.string.exporting));
			progressDialog.show();
		}
	}

	protected void dismissProgress() {
		// When the activity is gone, the progress dialog is left as it is rather than dismissed.
		if (isActivityGone() || progressDialog == null) {
			return;
		}
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Set to null even if it was not showing, so later show calls do nothing.
		progressDialog = null;
	}
}
