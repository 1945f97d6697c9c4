/*
 * Holds one process-wide cache of TextBitmap images keyed by size and text, created lazily with
 * double-checked locking on a volatile field.
 */
package com.briberix.apps.s3.notification;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapCache {
	
	private static volatile BitmapCache instance = null;
	
	private final HashMap cache = new HashMap();
	
	public static BitmapCache getInstance() {
		if (instance == null) {
			synchronized (BitmapCache.class) {
				if (instance == null) 
					instance = new BitmapCache();
			}
		}
		return instance;
	}
	
	private BitmapCache() {
		
	}
	
	public Bitmap getTextBitmap(Context context, int maxSize, int size, String text) {
		// The whole map is dropped once it holds more than maxSize entries: with maxSize 10 it can
		// grow to 11 before the next call clears it.
		if (cache.size() > maxSize)
			cache.clear();
		
		CacheKey key = new CacheKey(size, text);
		Bitmap result = (Bitmap) cache.get(key);
		if (result == null) {
			result = new TextBitmap(context, size, text).getBitmap();
			cache.put(key, result);
		}
		
		return result;
	}
}
