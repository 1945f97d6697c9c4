package com.briberix.apps.s3.setting;

import android.content.Context;
import android.os.PowerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Database importing and exporting methods.
 */
public final class DatabaseTransfer {
    private Context context;

    public DatabaseTransfer(Context context) {
        this.context = context;
    }

    /**
     * Resolved through Context.getDatabasePath, so it points into the app's own database
     * directory.
     */
    private File getDatabaseFile() {
        return context.getDatabasePath("sc.db");
    }

    /**
     * Transfers files from source to destination.
     *
     * @param source      File to copy.
     * @param destination Where source file will be copied to.
     * @throws IOException If it gots an I/O failed.
     */
    private void copyFile(File source, File destination)
            throws IOException {
        // Declared outside the try so the finally block can close whichever channel was opened,
        // even if the other open or the copy throws.
        FileChannel src = null;
        FileChannel dst = null;
        try {
            src = new FileInputStream(source).getChannel();
            dst = new FileOutputStream(destination).getChannel();

            long pos = 0;
            // Copies the whole source length starting at offset 0. FileOutputStream has already
            // truncated the destination, so a shorter source leaves no old trailing bytes.
            dst.transferFrom(src, pos, src.size());
        } finally {
            if (src != null)
                src.close();
            if (dst != null)
                dst.close();
        }
    }

    /**
     * Imports database file to the application's database folder.
     *
     * @param source File which will over write to the app database folder.
     * @throws IOException If it gots an I/O failed.
     */
    public void importDatabase(File source)
            throws IOException {
        // A partial wake lock keeps the CPU running during the copy. It is released in finally,
        // even when the copy throws.
        PowerManager pm =
                (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "importDb");
        lock.acquire();

        try {
            File dst = getDatabaseFile();
            // Overwrites the app's database file in place with the source contents.
            copyFile(source, dst);
        } finally {
            // Only releases a lock that is still held.
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }

    /**
     * Exports application database file to external source.
     *
     * @param destination Where application database file will be copied to.
     * @throws IOException If it gots an I/O failed.
     */
    public void exportDatabase(File destination)
            throws IOException {
        PowerManager pm =
                (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "exportToDb");
        lock.acquire();

        try {
            File src = getDatabaseFile();
            copyFile(src, destination);
        } finally {
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }
}
