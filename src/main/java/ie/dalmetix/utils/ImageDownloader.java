package ie.dalmetix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvolia.framework.model.okhttp3.Feed;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a list of images off the main thread and, when asked, keeps them in the
 * BitmapCacheManager memory cache under their URL. Observers are notified once on the main thread
 * when every image has been tried, failures included.
 */
public class ImageDownloader extends Observable {

	private final static String TAG = ImageDownloader.class.getSimpleName();

	public ImageDownloader(Context context) {
	}

	public void download(List<String> urls, final boolean addToMemoryCache) {
		final List<String> toDownload = urls != null ? new ArrayList<>(urls) : new ArrayList<String>();

		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String url : toDownload) {
					// Entries may be null, and images already cached are not fetched again.
					if (url == null || (addToMemoryCache && BitmapCacheManager.getInstance().hasBitmapInMemCache(url)))
						continue;

					Bitmap bitmap = downloadBitmap(url);
					if (bitmap != null && addToMemoryCache) {
						BitmapCacheManager.getInstance().addBitmapToMemoryCache(url, bitmap);
					}
				}

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						setChanged();
						notifyObservers();
					}
				});
			}
		}).start();
	}

	private Bitmap downloadBitmap(String url) {
		try {
			Request request = new Request.Builder().url(url).build();
			try (Response response = Feed.getOkHttpClient().newCall(request).execute()) {
				if (response.isSuccessful() && response.body() != null) {
					return BitmapFactory.decodeStream(response.body().byteStream());
				}
				Log.e(TAG, "download(" + url + "): HTTP " + response.code());
			}
		} catch (Exception e) {
			Log.e(TAG, "download(" + url + "): " + e.getMessage());
		}
		return null;
	}
}
