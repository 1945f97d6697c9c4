/*
 * Lists the entries supplied by a FileBrowserDialog and reacts to taps on them. Each row's
 * background view carries its File as a tag. Tapping a directory writes its path to the chooser's
 * prefs, makes it the current directory and rebuilds the list. Tapping a file passes it to the
 * chooser's CSV or DB handler. The rows list is the same list the ArrayAdapter displays, so reload
 * clears it, refills it through add and resizes the list to the new count.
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

class FileChooserAdapter extends ArrayAdapter implements
        View.OnClickListener {
    /**
     * Shared with the ArrayAdapter superclass, which received the same list in the constructor.
     */
    private ArrayList rows;
    private LayoutInflater inflater;
    final FileBrowserDialog chooser;

    public FileChooserAdapter(FileBrowserDialog chooser, Context context, int resource,
                              ArrayList objects) {
        super(context, resource, objects);
        this.chooser = chooser;
        this.rows = objects;
        inflater = LayoutInflater.from(context);
    }

    private int iconFor(FileKind kind) {
        switch (kind) {
            case PARENT:
                return R.drawable.ic_parent;
            case DIRECTORY:
                return R.drawable.ic_folder;
            case DB_FILE:
                return R.drawable.ic_sqlite_db;
            case CSV_FILE:
                return R.drawable.ic_csv;
            default:
                // A kind without an icon, including any new FileKind value, fails here while the
                // row is bound.
                throw new IllegalArgumentException("wrong row type!");
        }
    }

    private String labelFor(FileEntry entry) {
        if (entry.kind == FileKind.PARENT) {
            // The parent entry shows a fixed label instead of its file name.
            return getContext().getString(R.string.up_to_parent);
        }
        return entry.file.getName();
    }

    private void reload() {
        // Cleared directly, then refilled through add, which notifies the adapter of the change.
        this.rows.clear();
        this.addRows(this.chooser.listEntries());
        // The height is set from the row count after the refill, so it matches the new directory.
        this.chooser.setListHeight(this.rows.size());
    }

    /**
     * CSV is checked before DB. CSV files go to onCsvFileSelected, DB files to onDbFileSelected,
     * and anything else throws.
     */
    private void onFileSelected(File file) {
        if (this.chooser.isCsvFile(file))
            this.chooser.onCsvFileSelected(file);
        else if (this.chooser.isDbFile(file))
            this.chooser.onDbFileSelected(file);
        else
            throw new IllegalArgumentException("wrong file!");
    }

    private void addRows(ArrayList entries) {
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            FileEntry entry = (FileEntry) iterator.next();
            add(entry);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_chooser_listview_row,
                    parent, false);
        }
        FileEntry entry = (FileEntry) rows.get(position);
        View backgroundView = convertView.findViewById(R.id.background);
        // The tag, not the position, tells onClick which file was tapped.
        backgroundView.setTag(entry.file);
        backgroundView.setOnClickListener(this);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        icon.setImageResource(iconFor(entry.kind));
        TextView label = (TextView) convertView.findViewById(R.id.label);
        label.setText(labelFor(entry));
        return convertView;
    }

    public void onClick(View view) {
        if (view.getId() == R.id.background) {
            File file = (File) view.getTag();
            if (file.isDirectory()) {
                // The directory's path is written to prefs before the list switches to it.
                this.chooser.prefs.setLastExternalStoragePath(file.getAbsolutePath());
                this.chooser.setCurrentDir(file);
                this.reload();
            } else
                this.onFileSelected(file);
        } else
            throw new IllegalArgumentException("wrong view!");
    }
}
