/*
 * Keeps bitmaps in one process-wide LRU memory cache, sized as a percentage of the VM's maximum
 * heap and charged by each bitmap's allocated bytes. getInstance builds the cache on its first
 * call, so setMaxMemoryPercentage only takes effect if it is called before then.
 */
package ie.dalmetix.utils;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.collection.LruCache;

public class BitmapCacheManager {

	private final static String TAG = BitmapCacheManager.class.getSimpleName();

	private static BitmapCacheManager instance = null;

	private LruCache<String, Bitmap> mMemoryCache = null;

	private static final int DEFAULT_MAX_MEMORY_PERCENTAGE = 10;

	private static int maxMemoryPercentage = DEFAULT_MAX_MEMORY_PERCENTAGE;

	protected BitmapCacheManager() {
	}

	public static synchronized BitmapCacheManager getInstance() {
		if (instance == null) {
			instance = new BitmapCacheManager();
			instance.createCache();
		}
		return instance;
	}

	public static synchronized void setMaxMemoryPercentage(int percentage) {
		maxMemoryPercentage = percentage;
	}

	private void createCache() {
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		final int cacheSize;
		// Dividing before multiplying keeps the product within int range. For a 268,435,456-byte
		// heap at 10 percent: 268,435,456 / 100 = 2,684,354, times 10 gives 26,843,540 bytes.
		cacheSize = (maxMemory / 100) * maxMemoryPercentage;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Entries are counted in bytes to match the byte budget passed to the constructor.
				return bitmap.getAllocationByteCount();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				Log.e(TAG, "entryRemoved(" + evicted + ", " + key + ")");
			}
		};
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) return;
		synchronized (mMemoryCache) {
			// An existing key is never overwritten; a second bitmap under the same key is dropped.
			if (!hasBitmapInMemCache(key)) {
				mMemoryCache.put(key, bitmap);
			}
		}
	}

	public synchronized Bitmap getBitmapFromMemCache(String key) {
		if (key != null) {
			return mMemoryCache.get(key);
		} else {
			return null;
		}
	}

	public synchronized boolean hasBitmapInMemCache(String key) {
		if (key != null) {
			// LruCache.get counts as a use, so even this presence check makes the entry most
			// recently used.
			return mMemoryCache.get(key) != null;
		} else {
			return false;
		}
	}
}
