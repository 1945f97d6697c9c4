/*
 * A process-wide memo for ThumbnailBitmap results. A key holding every drawing input returns the
 * same Bitmap for repeated requests instead of redrawing. Entries are dropped all at once rather
 * than evicted one by one.
 */
package com.briberix.apps.s3.notification;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

public class ThumbnailCache {

    /**
     * Raw map from ThumbnailKey to Bitmap, with no synchronization around its reads and writes.
     */
    private final HashMap cache = new HashMap();
    private static volatile ThumbnailCache instance = null;

    //===============================================================
    // CONSTRUCTOR & INITIALIZERS
    //===============================================================
    
    private ThumbnailCache() {
    }
    
    
    //===============================================================
    // PUBLIC
    //===============================================================
    
    public static ThumbnailCache getInstance() {
        if (instance == null) {
            synchronized (ThumbnailCache.class) {
                if (instance == null) {
                    instance = new ThumbnailCache();
                }
            }
        }
        return instance;
    }


    public
    Bitmap getThumbnail(Context context,
                        int size,
                        int fillColor,
                        int outlineColor,
                        int timingIndicatorColor,
                        String initial) {
        // The size check runs before insertion, so the map can reach 3 entries; the call after
        // that empties it. A cleared bitmap is rebuilt on its next request.
        if (cache.size() > 2) {
            cache.clear();
        }
        
        ThumbnailKey key = new ThumbnailKey(size,
                                            fillColor,
                                            outlineColor,
                                            timingIndicatorColor,
                                            initial);
        // A hit needs every key field equal, so the same initial in a different color draws a new
        // bitmap.
        Bitmap thumb = (Bitmap) cache.get(key);
        if (thumb == null) {
            thumb = new ThumbnailBitmap(context,
                                        size,
                                        fillColor,
                                        outlineColor,
                                        timingIndicatorColor,
                                        initial).getBitmap();
            cache.put(key, thumb);
        }
        
        return thumb;
    }
}
