/*
 * Same memo pattern as ThumbnailCache, but for widget thumbnails built by WidgetThumb, and with a
 * size limit chosen by each caller. The single shared instance serves every caller, whatever limit
 * it passes.
 */
package com.briberix.apps.s3.notification;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

public class WidgetThumbnailCache {

    /**
     * Raw map from WidgetThumbnailKey to Bitmap; one map is shared by all callers and limits.
     */
    private final HashMap cache = new HashMap();
    private static volatile WidgetThumbnailCache instance = null;

    //===============================================================
    // CONSTRUCTOR & INITIALIZERS
    //===============================================================
    
    private WidgetThumbnailCache() {
    }
    
    
    //===============================================================
    // PUBLIC
    //===============================================================
    
    public static WidgetThumbnailCache getInstance() {
        if (instance == null) {
            synchronized (WidgetThumbnailCache.class) {
                if (instance == null) {
                    instance = new WidgetThumbnailCache();
                }
            }
        }
        return instance;
    }


    public
    Bitmap getThumbnail(Context context,
                        int maxItem,
                        int size,
                        int fillColor,
                        int outlineColor,
                        int timingIndicatorColor,
                        String initial) {
        // The check runs before insertion, so the map can hold maxItem+1 entries. For example,
        // with maxItem 5 the sixth entry makes 6 and the next call clears. With maxItem 0, every
        // call after the first clears, so nothing is ever reused.
        if (cache.size() > maxItem) {
            cache.clear();
        }
        
        WidgetThumbnailKey key = new WidgetThumbnailKey(size,
                                                        fillColor,
                                                        outlineColor,
                                                        timingIndicatorColor,
                                                        initial);
        Bitmap thumb = (Bitmap) cache.get(key);
        if (thumb == null) {
            // On a miss, builds with the same five drawing inputs the key holds, then stores the
            // result.
            thumb = new WidgetThumb(context,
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
