/*
 * Lists D-day entries from the DdayColumns content provider in a RecyclerView, upcoming dates
 * first and past dates after. onCreate wires the toolbar, the add button and the list, then starts
 * loader 0. onCreateLoader builds a CursorLoader whose sort order depends on today's date, and the
 * loader callbacks hand each cursor to the DdayAdapter. onResume restarts the loader, so the order
 * is rebuilt against the current date each time the screen comes back. The add button opens
 * DialogActivity with dialog id 33, which DialogActivity maps to DdayCreateDialog.
 */
package com.briberix.apps.s3.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.briberix.apps.s3.activity.main.DdayAdapter;
import com.briberix.apps.s3.data.db.columns.DdayColumns;
import com.briberix.apps.sc.R;

import java.util.Calendar;

public class DdayActivity extends LockBaseActivity
        implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, DdayActivity.class);
        context.startActivity(intent);
    }

    private RecyclerView.Adapter adapter;

    private void openAddDialog() {
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("extra_dialog_id", 33);
        startActivity(intent);
    }

    /**
     * Does nothing when no adapter was created in onCreate. Otherwise the adapter is cast, so it
     * must be a DdayAdapter.
     */
    public void swapCursor(Loader loader, Cursor data) {
        if (adapter != null) {
            ((DdayAdapter)adapter).swapCursor(data);
        }
    }

    @Override
    public void onClick(View v) {
        // A null view, or any id other than the add button, is ignored.
        if (v != null) {
            switch (v.getId()) {
                case R.id.add_dday:
                    openAddDialog();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dday);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar bar = getSupportActionBar();
            if (bar != null) bar.setDisplayHomeAsUpEnabled(true);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.add_dday);
        if (fab != null) {
            fab.setOnClickListener(this);
        }


        RecyclerView ddayRecyclerView = (RecyclerView)findViewById(R.id.dday_recycler_view);
        // The loader starts only when the list exists. Without the list no query runs, and
        // swapCursor has no adapter to feed.
        if (ddayRecyclerView != null) {
            ddayRecyclerView.setHasFixedSize(true);
            ddayRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new DdayAdapter(this);
            ddayRecyclerView.setAdapter(adapter);
            getSupportLoaderManager().initLoader(0, null, this);
        }

    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Calendar.MONTH counts from 0, so m ranges from 0 to 11. Today's numbers are spliced into
        // the SQL text, and a row dated today counts as upcoming through d_day >= d.
        Calendar now = Calendar.getInstance();
        String y = String.valueOf(now.get(Calendar.YEAR));
        String m = String.valueOf(now.get(Calendar.MONTH));
        String d = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
        // sort order: coming days first in ascending order, then past days with the latest first
        String sortOrder = "CASE WHEN " +
                "d_year > " + y + " OR (" +
                    "d_year == " + y + " AND " +
                    "d_month > " + m + ")" +
                " OR (" +
                    "d_year == " + y + " AND " +
                    "d_month == " + m + " and " +
                    "d_day >= " + d +
                ")" +
            " THEN (" +
                "d_year * 385 + " +
                "d_month * 32 + " +
                "d_day" +
            ") " +
            "ELSE " +
                "1600000 - (" +
                    "d_year * 385 + " +
                    "d_month * 32 + " +
                    "d_day" +
                ") " +
            "END";
        // This goes in as the sort order, not as a selection. The key is year*385 + month*32 +
        // day. 32 exceeds any day, and 385 exceeds the largest month-and-day part, 11*32+31 = 383,
        // so keys rise with the date. Past dates use 1600000 minus the key, which reverses their
        // order. For current years (keys near 780000) this also places them after every upcoming
        // key.
        return new CursorLoader(this,
                DdayColumns.CONTENT_URI, null, null, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw Loader callbacks pass Object, so the cursor is cast here before it reaches the
        // adapter.
        swapCursor(loader, (Cursor)data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Passing null drops the adapter's reference to the old cursor when the loader resets it.
        if (adapter != null) {
            ((DdayAdapter)adapter).swapCursor(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first start this follows initLoader from onCreate. Restarting still runs a fresh
        // query, so the sort order is built from the current date.
        getSupportLoaderManager().restartLoader(0, null, this);
    }
}
