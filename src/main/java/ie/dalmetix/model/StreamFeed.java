/*
 * Parses a single stream object from a JSON stream into a wrapper and notifies observers with it,
 * or with null when nothing has been parsed.
 */
package ie.dalmetix.model;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamFeed extends BaseFeed {
  private static final String TAG = StreamFeed.class.getSimpleName();

  private StreamDataItem streamDataItem = null;

  // StreamDataItem
  private class StreamDataItem {
    StreamItem data;
  }

  public synchronized void parseData(final InputStream inputStream) {
    try {
      BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
      // On an exception the earlier stream is kept, and observers below receive that one.
      streamDataItem = gson.fromJson(bufferReader, StreamDataItem.class);
    } catch (Exception e) {
      Log.e(TAG, "Exception: " + e.getMessage());
      e.printStackTrace();
    }

    setChanged();

    if (streamDataItem != null) {
      notifyObservers(streamDataItem.data);
    } else {
      Log.e(TAG, "streamsDataItem: null");
      notifyObservers(null);
    }
  }

  public StreamItem getStream() {
    // Null until a parse succeeds.
    return streamDataItem != null ? streamDataItem.data : null;
  }
}
