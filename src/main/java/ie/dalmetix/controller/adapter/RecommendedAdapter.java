/*
 * Shows a list of recommendations in which each RecommendationsItem's type string picks a view
 * type number. Shows and series share one layout, streams use another, and anything else,
 * including the trailing PaddingItem, becomes a large spacing row. At bind time the recommendation
 * is converted into a ShowItem, SeriesItem or StreamItem and passed to the matching inherited
 * setter.
 */
package ie.dalmetix.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.PaddingItem;
import ie.dalmetix.model.RecommendationsItem;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShowItem;
import ie.dalmetix.model.StreamItem;

import java.util.ArrayList;

public class RecommendedAdapter extends BaseItemAdapter {
    private static final String TAG = "RecommendedAdapter";

    /**
     * Copies the given items into the inherited list and appends one PaddingItem, so the list
     * always ends with a spacing row. An empty input gives a single spacing row.
     */
    public RecommendedAdapter(ArrayList<RecommendationsItem> items) {
        this.items.addAll(items);
        this.items.add(new PaddingItem());
        app = BaseApplication.getInstance();
    }

    /**
     * "show" maps to 2, "series" to 3 and "stream" to 4. A null or unrecognised type, and any
     * non-recommendation object, maps to 7, the same spacing row as the padding.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);

        if(object instanceof RecommendationsItem) {
            RecommendationsItem item = (RecommendationsItem) object;

            if(item.type != null) {
                if (item.type.equals("show")) {
                    return 2;
                } else if (item.type.equals("series")) {
                    return 3;
                } else if (item.type.equals("stream")) {
                    return 4;
                }
            }
        }

        return 7;
    }

    /**
     * getItemViewType here only returns 2, 3, 4 or 7, so the final null branch is not reached by
     * values from this class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // if show or series
        if(viewType == 2 || viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_discover_show_series, parent, false);
            return new ShowSeriesViewHolder(view);

            // if stream
        } else if(viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_discover_stream, parent, false);
            return new StreamViewHolder(view);

            // if empty row
        } else if(viewType == 7) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_very_large_spacing, parent, false);
            return new EmptyViewHolder(view);

            // else
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object object = items.get(position);

        if(object instanceof RecommendationsItem) {
            RecommendationsItem item = (RecommendationsItem) object;

            // Null or unknown types bind nothing, matching their spacing row.
            if("show".equals(item.type)) {
                ShowItem showItem = item.toShowItem();
                ShowSeriesViewHolder vh = (ShowSeriesViewHolder) holder;
                setShow(vh, showItem);

            } else if("series".equals(item.type)) {
                SeriesItem seriesItem = item.toSeriesItem();
                ShowSeriesViewHolder vh = (ShowSeriesViewHolder) holder;
                setSeries(vh, seriesItem, false);

            } else if("stream".equals(item.type)) {
                StreamItem streamItem = item.toStreamItem();
                StreamViewHolder vh = (StreamViewHolder) holder;
                setStream(vh, streamItem);
            }
        }
    }
}
