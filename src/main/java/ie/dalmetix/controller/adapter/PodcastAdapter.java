/*
 * Builds its rows from the given podcasts plus one trailing padding item, and picks the row layout
 * by what each item is. Podcast rows are inflated from row_discover_podcast and filled by
 * setPodcast, while the padding row uses row_very_large_spacing and binds nothing.
 */
package ie.dalmetix.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.PaddingItem;
import ie.dalmetix.model.PodcastItem;

import java.util.ArrayList;

/**
 * Horizontal list of podcast episode tiles (Discover new releases, your latest episodes), ending
 * with one padding row.
 */
public class PodcastAdapter extends BaseItemAdapter {

    private static final String TAG = "PodcastAdapter";

    /**
     * Three podcasts give four items: tiles at positions 0 to 2 and the padding row at 3.
     */
    public PodcastAdapter(ArrayList<PodcastItem> podcasts) {

        items.addAll(podcasts);
        items.add(new PaddingItem());
        app = BaseApplication.getInstance();
    }

    @Override
    public int getItemViewType(int position) {

        // Anything that is not a PodcastItem, here only the padding item, gets the spacing type.
        if (items.get(position) instanceof PodcastItem) {

            return PODCAST_ITEM_TYPE;
        }

        return VERY_LARGE_SPACING_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // region PODCAST

        if (viewType == PODCAST_ITEM_TYPE) {

            // Inflated against parent without attaching, so the row keeps the layout parameters
            // that parent gives it.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_discover_podcast, parent, false);
            return new PodcastViewHolder(view);
        }

        // endregion

        // region PADDING

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_very_large_spacing, parent, false);
        return new EmptyViewHolder(view);

        // endregion
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Object item = items.get(position);

        // The padding row has no data, so binding skips it.
        if (item instanceof PodcastItem) {

            setPodcast((PodcastViewHolder)holder, (PodcastItem)item);
        }
    }
}
