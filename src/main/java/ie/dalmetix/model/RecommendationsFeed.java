/*
 * Parses a JSON list of mixed recommendations with Gson, passes the list or null to observers, and
 * lets callers read it whole or filtered by type.
 */
package ie.dalmetix.model;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RecommendationsFeed extends BaseFeed
{
    private static final String TAG = "RecommendationsFeed";

    private RecommendationsDataItem recommendationsDataItem;

    public RecommendationsFeed()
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
            // On a thrown parse error the old holder survives and is sent to observers again.
            recommendationsDataItem = gson.fromJson(br, RecommendationsDataItem.class);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }

        //notify observers
        setChanged();
        if (recommendationsDataItem != null) notifyObservers(recommendationsDataItem.data);
        else
        {
            Log.e(TAG, "recommendationsDataItem: null");
            notifyObservers(null);
        }
    }

    /**
     * get all recommendations
     */
    public ArrayList<RecommendationsItem> getRecommendations()
    {
        // Null before any successful parse or when the JSON had no data array.
        return recommendationsDataItem != null ? recommendationsDataItem.data : null;
    }

    /**
     * get all recommendations for a given type: podcast, series, show, stream
     */
    public ArrayList<RecommendationsItem> getRecommendationsByType(String type)
    {
        ArrayList<RecommendationsItem> recommendations = new ArrayList<>();

        // Always returns a new list, empty when nothing has been parsed; a holder with a null data
        // list makes the loop throw.
        if (recommendationsDataItem != null) for (RecommendationsItem item : recommendationsDataItem.data)
        {
            // Matches by substring of the argument: passing "podcast,series" returns both podcast
            // and series items.
            if (type.contains(item.type)) recommendations.add(item);
        }

        return recommendations;
    }


    /**
     *  JSON Data holder classes
     */
    private class RecommendationsDataItem
    {
        ArrayList<RecommendationsItem> data;
    }
}
