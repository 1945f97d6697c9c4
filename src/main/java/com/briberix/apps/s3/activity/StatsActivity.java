/*
 * Shows study statistics for a period chosen in a toolbar spinner and lets the user share the
 * visible page as an image. Spinner positions map to Period values, and each period gets one
 * ViewPager, created on first selection and cached in pagers. Only the selected pager sits in the
 * container. The selected position is saved in prefs, and sharing reads it back to find the page
 * to draw into a fixed PNG file on external storage.
 */
package com.briberix.apps.s3.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.google.android.gms.analytics.HitBuilders;
import com.briberix.apps.s3.Analytics;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.common.DayStart;
import com.briberix.apps.s3.common.Period;
import com.briberix.apps.s3.data.StatsCalculator;
import com.briberix.apps.sc.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StatsActivity extends LockBaseActivity
        implements
        ShareActionProvider.OnShareTargetSelectedListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Static so StatsPagerAdapter can reach it through resetCustomPager; it holds the most
     * recently created custom pager.
     */
    private static ViewPager customPager;
    private FrameLayout container;
    /**
     * Indexed by spinner position, one slot per Period value; a null slot means that period has
     * not been shown yet.
     */
    private ViewPager[] pagers;
    private AppPrefs prefs;

    public static void start(Context context) {
        Intent intent = new Intent(context, StatsActivity.class);
        context.startActivity(intent);
    }

    static void resetCustomPager() {
        if (customPager != null) {
            customPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        initState();
        setupActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.stats, menu);
        // The share intent always points at the same file, which is written only later, when a
        // target is picked.
        MenuItem actionItem = menu.findItem(R.id.action_share_stats);
        ShareActionProvider actionProvider =
                new ShareActionProvider(this);
        MenuItemCompat.setActionProvider(actionItem, actionProvider);
        Intent shareIntent = createShareIntent();
        actionProvider.setShareIntent(shareIntent);
        actionProvider.setOnShareTargetSelectedListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long itemId) {
        // Positions outside the Period values are ignored, so nothing is logged or saved for them.
        if (position < 0 || position >= Period.values().length) {
            return;
        }
        ((Analytics) getApplication())
                .getTracker()
                .send(new HitBuilders.EventBuilder()
                                .setCategory("stats")
                                .setAction("navigationItemSelected")
                                .setLabel(Period.fromValue(position).toString())
                                .build()
                );
        // Saved before showing, because captureCurrentPage() later reads this position to pick the pager
        // to capture.
        prefs.setStatsDropdownPosition(position);
        showPeriod(position);
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    /**
     * Logs the chosen target's package, draws the current page and writes it to the share file. A
     * missing intent or component, or a page that cannot be found, stops before writing. An I/O
     * failure is only logged, and every path returns false.
     */
    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
        String packageName = null;
        try {
            packageName = packageNameOf(intent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        ((Analytics) getApplication())
                .getTracker()
                .send(new HitBuilders.EventBuilder()
                                .setCategory("stats")
                                .setAction("share")
                                .setLabel(packageName)
                                .build()
                );
        View view = null;
        try {
            view = captureCurrentPage();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        try {
            saveViewAsImage(view);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Start of the first page for the period. The week start takes the saved first-day position
     * plus one, a 1-based value. CUSTOM returns 0 because the adapter reads the custom range from
     * prefs.
     */
    private long startTimeForPeriod(Period periodType, StatsCalculator stats,
                                    DayStart dayStart) {
        long startTime = 0;
        switch (periodType) {
            case DAY:
                startTime = stats.getFirstDayStart(dayStart);
                break;
            case WEEK:
                startTime = stats.getFirstWeekStart(dayStart, prefs.getFirstDayOfWeekPos() + 1);
                break;
            case MONTH:
                startTime = stats.getFirstMonthStart(dayStart);
                break;
            case CUSTOM:
                startTime = 0;
                break;
            default:
                throw new IllegalArgumentException("no proper stats type!");
        }
        return startTime;
    }

    /**
     * Number of pages. CUSTOM, and any period not listed, keeps the default of 2. A count of 0 is
     * raised to 1 so the pager has a page and count - 1 below is never negative.
     */
    private int countForPeriod(Period periodType, StatsCalculator stats,
                               DayStart dayStart) {
        int count = 2;
        switch (periodType) {
            case DAY:
                count = stats.getRandomValue(dayStart);
                break;
            case WEEK:
                count = stats.getWeekCount(dayStart, prefs.getFirstDayOfWeekPos() + 1);
                break;
            case MONTH:
                count = stats.getMonthCount(dayStart);
                break;
        }
        if (count == 0) {
            count = 1;
        }
        return count;
    }

    private ViewPager createPager(Period periodType) {
        ViewPager pager = new ViewPager(this);
        pager.setId(pagerIdFor(periodType));
        StatsCalculator stats = StatsCalculator.getInstance(this);
        DayStart dayStart = prefs.getDayStart();
        long startTime = startTimeForPeriod(periodType, stats, dayStart);
        int count = countForPeriod(periodType, stats, dayStart);
        StatsPagerAdapter adapter = new StatsPagerAdapter(
                getSupportFragmentManager(),
                prefs,
                periodType,
                startTime,
                count
        );
        pager.setAdapter(adapter);
        // Opens on the last page, whose range is the latest because offsets grow with position.
        pager.setCurrentItem(count - 1);
        // Only the most recent custom pager is kept, replacing any earlier one.
        if (periodType == Period.CUSTOM) {
            customPager = pager;
        }
        return pager;
    }

    /**
     * Draws the view into a new full-size ARGB_8888 bitmap at four bytes per pixel, so a 1080 by
     * 1920 view needs about 8.3 MB; a collection is requested before allocating. The view is laid
     * out at the origin with its current size before drawing. PNG is lossless, so the quality of
     * 100 has no effect. A missing file is only logged; an error while closing reaches the caller.
     */
    private void saveViewAsImage(View view) throws IOException {
        System.gc();
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        view.layout(0, 0, width, height);
        view.draw(canvas);
        FileOutputStream out = null;
        try {
            File file = getShareFile();
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
        }
        bmp.recycle();
    }

    /**
     * Each period's pager gets its own id, which a FragmentStatePagerAdapter needs to attach its
     * fragments to the right container.
     */
    private static int pagerIdFor(Period periodType) {
        switch (periodType) {
            case DAY:
                return R.id.day_stats_view_pager;
            case WEEK:
                return R.id.week_stats_view_pager;
            case MONTH:
                return R.id.month_stats_view_pager;
            case CUSTOM:
                return R.id.custom_stats_view_pager;
            default:
                throw new IllegalArgumentException("no proper stats type!");
        }
    }

    /**
     * Picks the pager from the saved dropdown position, which onItemSelected stores before showing
     * a period. On the custom pager, item 1 is sent back to 0 and item 0 is captured. The page
     * root is found by its tag, the item index. The view drawn is its stats_fullscreen child, and
     * a missing child throws IllegalStateException.
     */
    private View captureCurrentPage() {
        int position = prefs.getStatsDropdownPosition();
        ViewPager pager = pagers[position];
        int item = pager.getCurrentItem();
        Period periodType = Period.fromValue(position);
        if (periodType == Period.CUSTOM && item == 1) {
            resetCustomPager();
            item = 0;
        }
        View view = pager.findViewWithTag(item).
                findViewById(R.id.stats_fullscreen);
        if (view == null) {
            throw new IllegalStateException("CAPTURING VIEW IS NULL!");
        }
        return view;
    }

    /**
     * Uri.fromFile gives a file URI for the fixed share path; the image type lets any app that
     * accepts images be offered.
     */
    private Intent createShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = getShareFile();
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.setType("image/*");
        return intent;
    }

    private String packageNameOf(Intent shareIntent) {
        if (shareIntent == null) {
            throw new IllegalArgumentException("INTENT IS NULL!");
        }
        ComponentName component = shareIntent.getComponent();
        if (component == null) {
            throw new IllegalArgumentException("COMPONENT IS NULL!");
        }
        return component.getPackageName();
    }

    /**
     * Fixed name in the external storage root, so each share overwrites the previous image.
     */
    private File getShareFile() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                "S3_SHARE.png");
    }

    private void initState() {
        prefs = AppPrefs.getInstance(this);
        container = (FrameLayout) findViewById(R.id.container);
        pagers = new ViewPager[Period.values().length];
    }

    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar
                    .setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_stats);
        }
        // The listener is attached before the saved position is selected, so the saved period is
        // shown through onItemSelected.
        Spinner spinner = (Spinner) findViewById(R.id.stats_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.stats_array, R.layout.stats_spinner_item);
        adapter.setDropDownViewResource(R.layout.stats_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        spinner.setSelection(prefs.getStatsDropdownPosition());
    }

    /**
     * Creates the pager for the position on first use, then makes it the container's only child.
     * Later selections reuse it with its current page kept.
     */
    private void showPeriod(int position) {
        if (pagers[position] == null) {
            Period periodType = Period.fromValue(position);
            pagers[position] = createPager(periodType);
        }
        container.removeAllViews();
        container.addView(pagers[position]);
    }

}
