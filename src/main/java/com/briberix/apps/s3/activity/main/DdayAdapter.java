/*
 * Feeds a RecyclerView from a database cursor of day events, one row per record, showing the
 * title, the target date and a signed day count relative to today. swapCursor installs the cursor
 * and rebinds all rows. bindItem reads a row, builds a midnight Calendar and asks DayEvent for the
 * day difference. Each row's id is stored on the background view's tag, so this adapter,
 * registered as listener by DdayViewHolder, can open DialogActivity with that id on a tap or a
 * long press.
 */
package com.briberix.apps.s3.activity.main;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.common.DayEvent;
import com.briberix.apps.sc.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DdayAdapter
    extends RecyclerView.Adapter<DdayViewHolder>
    implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Null until swapCursor is called; while it is null the list reports zero items and bindItem
     * does nothing.
     */
    private Cursor cursor;
    private Context context;

    /**
     * Shared by every row; it formats the rebuilt Calendar, so no time of day ever shows.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd (E)");


    public DdayAdapter(Context context) {
        this.context = context;
        this.cursor = null;
    }

    private void startEditDialog(long id) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("extra_dialog_id", 34);
        intent.putExtra("extra_id", id);
        context.startActivity(intent);
    }

    private void startDeleteDialog(long id) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("extra_dialog_id", 35);
        intent.putExtra("extra_id", id);
        context.startActivity(intent);
    }

    @Override
    public DdayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DdayViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return (cursor == null) ? 0 : cursor.getCount();
    }

    public DdayViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.dday_item_view, null);
        return new DdayViewHolder(root, this);
    }

    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    public void bindItem(DdayViewHolder holder, int position) {
        if (cursor == null) {
            return;
        }

        // moveToPosition returns false when the position lies outside the cursor, and the holder
        // then keeps whatever it showed before.
        if (cursor.moveToPosition(position)) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String title = cursor.getString(cursor.getColumnIndex("d_title"));
            int year = cursor.getInt(cursor.getColumnIndex("d_year"));
            int month = cursor.getInt(cursor.getColumnIndex("d_month"));
            int day = cursor.getInt(cursor.getColumnIndex("d_day"));

            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, and d_month is passed to Calendar unchanged.
            calendar.set(year, month, day, 0, 0, 0);
            // set(...) keeps the current milliseconds, so they are cleared here to get an exact
            // midnight before days are counted.
            calendar.set(Calendar.MILLISECOND, 0);

            int dayCount = DayEvent.daysFromToday(calendar);

            // Boxed id that onClick and onLongClick read back.
            holder.background.setTag(Long.valueOf(id));
            holder.title.setText(title);
            holder.ddayView.setText(dateFormat.format(calendar.getTime()));

            // Positive counts get grey text and a D+ prefix, so 5 becomes D+5.
            if (dayCount > 0) {
                int pastColor = 0xFF999999;
                holder.title.setTextColor(pastColor);
                holder.ddayView.setTextColor(pastColor);
                holder.countView.setTextColor(pastColor);
                holder.countView.setText("D+" + dayCount);
            } else if (dayCount < 0) {
                holder.title.setTextColor(0xFF000000);
                holder.ddayView.setTextColor(0xFF555555);
                holder.countView.setTextColor(0xFF000000);
                holder.countView.setText("D" + dayCount);
            } else {
                holder.title.setTextColor(0xFF000000);
                holder.ddayView.setTextColor(0xFF555555);
                holder.countView.setTextColor(0xFF000000);
                holder.countView.setText(R.string.dday);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
        case R.id.background:
            startEditDialog(((Long) v.getTag()).longValue());
            break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == null) {
            return false;
        }

        boolean handled = false;
        switch (v.getId()) {
        case R.id.background:
            startDeleteDialog(((Long) v.getTag()).longValue());
            // Returning true consumes the long press, so onClick does not also fire for the same
            // gesture.
            handled = true;
            break;
        }

        return handled;
    }
}
