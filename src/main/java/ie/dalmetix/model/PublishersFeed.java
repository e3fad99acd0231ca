/*
 * Turns a JSON response of publishers into a private holder with Gson, notifies observers with the
 * parsed list or null, and then serves the list and lookups by id from the last parsed result.
 * Parsing is synchronized but the getters are not.
 */
package ie.dalmetix.model;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PublishersFeed extends BaseFeed
{
    private static final String TAG = "PublishersFeed";

    private PublishersDataItem publishersDataItem;

    public PublishersFeed()
    {
        super();
    }

    /**
     * parse json data
     */
    @Override
    public synchronized void parseData(InputStream is)
    {
        try
        {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            // A thrown parse error skips this assignment, so the previously parsed holder is kept
            // and passed to observers again.
            publishersDataItem = gson.fromJson(br, PublishersDataItem.class);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        //notify observers
        setChanged();
        if (publishersDataItem != null) notifyObservers(publishersDataItem.data);
        else
        {
            Log.e(TAG, "publishersDataItem: null");
            notifyObservers(null);
        }
    }

    /**
     * get all publishers
     */
    public ArrayList<PublisherItem> getPublishers()
    {
        // Null before any successful parse, or when the JSON had no data array.
        return publishersDataItem != null ? publishersDataItem.data : null;
    }

    /**
     * get publisher item
     */
    public PublisherItem getPublisher(int id)
    {
        // Returns null when the holder or its data is missing, or when no id matches.
        if (publishersDataItem != null && publishersDataItem.data != null) for (PublisherItem item : publishersDataItem.data)
        {
            // Linear scan; with duplicate ids the first match is returned.
            if (item.id == id) return item;
        }
        return null;
    }


    /**
     *  JSON Data holder classes
     */
    private class PublishersDataItem
    {
        ArrayList<PublisherItem> data;
    }
}
