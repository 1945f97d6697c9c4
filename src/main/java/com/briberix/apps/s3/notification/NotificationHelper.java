/*
 * Keeps one ongoing status-bar notification, id 777, in step with the most recent recorded
 * session. refresh loads the last session, resolves its task, group and category through the store
 * and caches, and reads the notification mode from preferences. It then hands all of them to
 * updateNotification, which either calls showNotification or cancelNotification. showNotification
 * builds a session view (circle thumbnail, stop action plus pause or replay) when the session is
 * not stopped; otherwise it builds a generic app view.
 */
package com.briberix.apps.s3.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.briberix.apps.s3.activity.MainActivity;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.data.Group;
import com.briberix.apps.s3.data.GroupCache;
import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordManager;
import com.briberix.apps.s3.data.Session;
import com.briberix.apps.s3.data.Task;
import com.briberix.apps.s3.data.TaskStore;
import com.briberix.apps.s3.setting.NotificationMode;
import com.briberix.apps.sc.R;

public class NotificationHelper {

    /**
     * The one shared helper; it is created on the first getInstance call and kept afterwards.
     */
    private static NotificationHelper instance;
    /**
     * The context from the first getInstance call, used for every later system-service, resource
     * and store lookup.
     */
    private Context context;

    //===============================================================
    // CONSTRUCTOR & INITIALIZERS
    //===============================================================

    private NotificationHelper(Context context) {
        this.context = context;
    }

    //===============================================================
    // PUBLIC
    //===============================================================

    public static NotificationHelper getInstance(Context context) {
        // Only the first call builds the helper. Later calls return it and ignore their own
        // context argument.
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(context);
                }
            }
        }

        return instance;
    }

    public void refresh() {
        Task task = null;
        Group group = null;
        Category category = null;
        // A null result means no session exists; the code below then passes all four values as
        // null.
        Session session = RecordManager.getInstance(this.context).getLast();

        if (session != null) {
            // Any exception in the chain resets all three to null together, so none is left
            // half-resolved, and drops the session, as a session with no task cannot be shown.
            try {
                TaskStore store = TaskStore.getInstance(this.context);
                task = store.getTask(session.getTaskId());
                GroupCache groupCache = GroupCache.getInstance(this.context);
                group = groupCache.getGroup(task.getGroupId());
                CategoryCache categoryCache = CategoryCache.getInstance(this.context);
                category = categoryCache.getCategory(group.getCategoryId());
            }catch(Exception e) {
                e.printStackTrace();
                task = null;
                group = null;
                category = null;
                session = null;
            }
        }

        // Every path reaches updateNotification, even with nulls, so the mode alone decides
        // whether a null session still shows the generic view.
        this.updateNotification(NotificationMode.fromValue(AppPrefs.getInstance(this.context).getNotificationPos()),
                category, group, task, session);
    }

    //===============================================================
    // PRIVATE
    //===============================================================

    private int getAccentColor(Category category) {
        // STUDY gets the blue accent; every other category type gets the red one. category must be
        // non-null.
        int accentColor;
        if (category.getType() == CategoryType.STUDY) {
            accentColor = 0xff80a2c6; // #80a2c6
        }
        else {
            accentColor = 0xffc47171; // #c47171
        }

        return accentColor;
    }

    /**
     * Chooses one of eight drawables from three tests: PLAYING versus any other state, STUDY
     * versus any other type, and API 21+ versus older. For example, a paused ETC session on API 23
     * gets ic_etc_pause_lollipop.
     */
    private int getIconResource(Category category, Session session) {
        int iconResource;
        if (session.getState() == PlayState.PLAYING) {
            if (category.getType() == CategoryType.STUDY) {
                iconResource = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ?
                        R.drawable.ic_study_play_lollipop : R.drawable.ic_study_play;
            }
            else {
                iconResource = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ?
                        R.drawable.ic_etc_play_lollipop : R.drawable.ic_etc_play;
            }
        }
        else {
            if (category.getType() == CategoryType.STUDY) {
                iconResource = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ?
                        R.drawable.ic_study_pause_lollipop : R.drawable.ic_study_pause;
            }
            else {
                iconResource = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ?
                        R.drawable.ic_etc_pause_lollipop : R.drawable.ic_etc_pause;
            }
        }

        return iconResource;
    }

    private void
    showNotification(Category category,
                     Group group,
                     Task task,
                     Session session) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.context);
        // An ongoing notification cannot be swiped away. Public visibility shows its full content
        // on the lock screen.
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        Intent notificationIntent = new Intent(this.context, MainActivity.class);
        // Marks launches that come from this notification with a boolean extra.
        notificationIntent.putExtra("extra_is_called_from_notification", true);

        // Adds MainActivity's parent stack before the intent itself, so the pending intent opens
        // with that back stack. Request code 0 with FLAG_UPDATE_CURRENT makes each rebuild update
        // the same pending intent's extras.
        TaskStackBuilder stackBuilder =
                TaskStackBuilder.create(this.context)
                        .addParentStack(MainActivity.class)
                        .addNextIntent(notificationIntent);
        notificationBuilder.setContentIntent(stackBuilder
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

        // refresh clears category, group and task together with the session, so a non-null session
        // here has come through the whole lookup chain.
        if (session != null && session.getState() != PlayState.STOPPED) {
            int iconResID = this.getIconResource(category, session);
            notificationBuilder.setSmallIcon(iconResID);

            int color = this.getAccentColor(category);
            notificationBuilder.setColor(color);

            int fillColor = task.getColor();
            int outlineColor = group.getColor();
            // A 40 dp circle: the task color fills it and the group color forms its ring.
            notificationBuilder.setLargeIcon(new CircleThumbnail(this.context,
                                                                    40,
                                                                    fillColor,
                                                                    outlineColor,
                                                                    task.getInitial()).getBitmap());
            notificationBuilder.setContentTitle(task.getName());

            String subtitle = group.getName() + " (" + category.getName() + ")";
            notificationBuilder.setContentText(subtitle);

            // Shows the session's start time instead of the time the notification was built.
            notificationBuilder.setWhen(session.getBegin());

            Intent i = new Intent("com.briberix.apps.sc.action.STOP");
            i.putExtra("is_silent", true);
            // Stop, pause and replay all use request code 0, but their different action strings
            // keep them distinct pending intents.
            PendingIntent pi = PendingIntent.getBroadcast(this.context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(R.drawable.ic_fullscreen_stop, this.context.getString(R.string.stop), pi);

            // Only a PLAYING session offers pause. Any other non-stopped state offers replay in
            // the second slot.
            if (session.getState() == PlayState.PLAYING) {
                i = new Intent("com.briberix.apps.sc.action.PAUSE");
                i.putExtra("is_silent", true);
                pi = PendingIntent.getBroadcast(this.context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.addAction(R.drawable.ic_fullscreen_pause, this.context.getString(R.string.pause), pi);
            }
            else {
                i = new Intent("com.briberix.apps.sc.action.REPLAY");
                i.putExtra("is_silent", true);
                pi = PendingIntent.getBroadcast(this.context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.addAction(R.drawable.ic_fullscreen_play, this.context.getString(R.string.replay), pi);
            }
        }
        else {
            // Generic view: app icon, app name, motto and the current time.
            notificationBuilder.setSmallIcon(R.drawable.ic_thumb);
            notificationBuilder.setColor(0xff0099cc);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(
                    this.context.getResources(),
                    R.mipmap.ic_launcher));
            notificationBuilder.setContentTitle(this.context.getString(R.string.app_name));
            notificationBuilder.setContentText(this.context.getString(R.string.moto));

            notificationBuilder.setWhen(System.currentTimeMillis());
        }

        NotificationManager notificationManager =
                (NotificationManager) this.context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        // notify with the same id replaces the notification already shown. cancelNotification
        // removes it by that id.
        notificationManager.notify(777, notificationBuilder.build());
    }

    private void
    updateNotification(NotificationMode mode,
                       Category category,
                       Group group,
                       Task task,
                       Session session) {

        // Decision table: ALWAYS shows even with no session, giving the generic view. Otherwise a
        // null session, NONE or a STOPPED session cancels. ONLY_STUDY_RECORDING shows only STUDY
        // and ONLY_ETC_RECORDING only ETC; any other mode shows. For example, ONLY_STUDY_RECORDING
        // with a paused ETC session cancels.
        if (mode == NotificationMode.ALWAYS) {
            this.showNotification(category, group, task, session);
        }
        else if (session != null && mode != NotificationMode.NONE) {
            if (session.getState() == PlayState.STOPPED) {
                this.cancelNotification();
            }
            else if (mode == NotificationMode.ONLY_STUDY_RECORDING) {
                if (category.getType() == CategoryType.STUDY) {
                    this.showNotification(category, group, task, session);
                }
                else {
                    this.cancelNotification();
                }
            }
            else if (mode == NotificationMode.ONLY_ETC_RECORDING) {
                if (category.getType() == CategoryType.ETC) {
                    this.showNotification(category, group, task, session);
                }
                else {
                    this.cancelNotification();
                }
            }
            else {
                this.showNotification(category, group, task, session);
            }
        }
        else {
            this.cancelNotification();
        }
    }

    /**
     * Removes notification 777; the same id that showNotification posts under.
     */
    private void cancelNotification() {
        NotificationManager notificationManager =
                (NotificationManager) this.context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(777);
    }
}
