/*
 * A process-wide Volley image cache backed by an LruCache sized in bytes. instance() creates it
 * lazily on first call. Entries are weighed as row bytes times height, and the least recently used
 * ones are evicted first.
 */
package com.beltezo.rfidlock.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapMemoryCache implements ImageLoader.ImageCache {

	private static LruCache<String, Bitmap> cache;
	private static BitmapMemoryCache instance;

	private BitmapMemoryCache() {

		// With a 256 MB heap limit, the cache holds up to 32 MB of bitmaps.
		int maxSize = (int) Runtime.getRuntime().maxMemory() / 8;
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return entrySize(key, value);
			}

			protected int entrySize(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}

		};
	}

	public static BitmapMemoryCache instance() {
		if (instance == null) {
			instance = new BitmapMemoryCache();
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// An existing entry for the url is kept, not replaced.
		if (getBitmap(url) == null) {
			cache.put(url, bitmap);
		}
	}
}
