/*
 * Shows one day's items as a list page. newInstance stores the day's start and the pager position
 * in the arguments, and onCreate derives the day's last millisecond from them. onActivityCreated
 * builds the adapter, header and footer, then starts loader 0. Each CursorLoader result goes to
 * both MainListAdapter and MainHeader through swapData. onResume restarts the loader, so the day
 * is queried again whenever the page returns. refresh and refreshTopItems redraw from outside
 * without reloading.
 */
package com.briberix.apps.s3.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briberix.apps.s3.activity.main.ListFooter;
import com.briberix.apps.s3.activity.main.MainHeader;
import com.briberix.apps.s3.activity.main.MainListAdapter;
import com.briberix.apps.s3.data.db.DbTables;
import com.briberix.apps.sc.R;

import java.util.Calendar;

public class DayListFragment extends ListFragment implements LoaderManager.LoaderCallbacks 
{
	private MainListAdapter adapter;
	private long endMillis;
	private ListView listView;
	private MainHeader header;
	private int position;
	private long startMillis;
	
	static DayListFragment newInstance(long startMillis, int position) {
		DayListFragment fragment = new DayListFragment();
		Bundle args = new Bundle();
		args.putLong("start", startMillis);
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}
	
	public DayListFragment()
	{
	}
	
	
	public void refresh()
	{
		header.refresh();
		adapter.notifyDataSetChanged();
	}

	public void swapData(android.support.v4.content.Loader loader, Cursor data)
	{
		adapter.swapCursor(data);
		header.setCursor(data);
	}
	
	/**
	 * Redraws only near the top of the list. At first visible position 0, it refreshes the header
	 * timer and the adapter's first item. At position 1, it refreshes only the first item. At any
	 * deeper scroll, nothing is redrawn.
	 */
	public void refreshTopItems()
	{
  		if (listView.getFirstVisiblePosition() == 0) {
  			header.refreshTimer();
  			adapter.refreshFirstItem();
		} else if (listView.getFirstVisiblePosition() == 1){
			adapter.refreshFirstItem();
		}
	}
	
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        adapter = new MainListAdapter(getActivity(), null, startMillis, endMillis);
        listView = getListView();
        // Gives each page's list its own tag, for example PAGE_3 for position 3.
        listView.setTag("PAGE_" + position);
		header = new MainHeader(getActivity(), listView, startMillis, endMillis);
		new ListFooter(getActivity(), listView, startMillis);

		setListAdapter(adapter);
        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(0, null, this);
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Initialize custom fields from arguments
        Bundle arguments = getArguments();
        startMillis = arguments.getLong("start");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startMillis);
		// endMillis is one calendar day later minus one millisecond, so a start at midnight gives
		// 23:59:59.999 of that day. Adding DAY_OF_MONTH keeps the wall-clock time across a
		// daylight-saving change, where adding 24 hours would not.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MILLISECOND, -1);
		endMillis = calendar.getTimeInMillis();
        position = arguments.getInt("position");        
   }
	
	@Override
	public android.support.v4.content.Loader onCreateLoader(int id, Bundle args)
	{
        // Loads the items that overlap this day, or are still running.
        String[] projection = {
            "_id",
            "i_begin",
            "i_end",
            "i_memo",
            "i_state",
            "i_affinity",
            "i_tid"
        };

        String[] selectionArgs = new String[] {  
        		String.valueOf(startMillis),
        		String.valueOf(endMillis),
        		String.valueOf(endMillis)
        };
        
        // The selection takes rows whose span overlaps the day, plus rows that began before
        // endMillis and still have i_end 0. The arguments bind in order as start, end, end. Rows
        // come back latest i_begin first.
        return new android.support.v4.content.CursorLoader(getActivity(), DbTables.ItemColumns.CONTENT_URI, 
        		projection,
        		"(i_end >= ? AND i_begin < ?) OR (i_begin < ? AND i_end == 0)", selectionArgs, "i_begin DESC");
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.main_listview, container, false);
    }
	
	@Override
	public void onLoadFinished(android.support.v4.content.Loader loader, Object data)
	{
		swapData(loader, (Cursor) data);
	}
	
	@Override
	public void onLoaderReset(android.support.v4.content.Loader loader)
	{
		// The adapter and the header both drop the cursor so neither keeps using it after the reset.
		adapter.swapCursor(null);
		header.setCursor(null);
	}
	
    @Override
    public void onResume()
    {
      super.onResume();
      getLoaderManager().restartLoader(0, null, this);
    }
}
