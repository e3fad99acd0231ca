/*
 * Shows a list of series followed by one padding row, both held in the inherited items list. The
 * row type is chosen by instanceof: SeriesItem entries bind through the inherited setSeries, and
 * the padding row gets a spacer layout with no binding. update rebuilds the list in the same
 * shape, with the padding last.
 */
package ie.dalmetix.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.PaddingItem;
import ie.dalmetix.model.SeriesItem;

import java.util.ArrayList;

public class SeriesAdapter extends BaseItemAdapter {

    private static final String TAG = "SeriesAdapter";

    /**
     * Copies the series into the inherited list and then appends a single PaddingItem, so padding
     * is always the last position. For example, 4 series give 5 rows, and position 4 is padding.
     */
    public SeriesAdapter(ArrayList<SeriesItem> series) {

        items.addAll(series);
        items.add(new PaddingItem());
        app = BaseApplication.getInstance();
    }

    @Override
    public int getItemViewType(int position) {

        // 3 = series row, 7 = bottom padding
        if (items.get(position) instanceof SeriesItem) {

            return 3;
        }

        return 7;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // region SERIES

        if (viewType == 3) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_discover_show_series, parent, false);
            return new ShowSeriesViewHolder(view);
        }

        // endregion

        // region PADDING

        if (viewType == 7) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_very_large_spacing, parent, false);
            return new EmptyViewHolder(view);
        }

        // endregion

        return null;
    }

    /**
     * Only SeriesItem rows are bound, and the padding row is left as inflated. The false argument
     * is passed through to the inherited setSeries.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // region SET VIEW TYPE

        Object item = items.get(position);

        if (item instanceof SeriesItem) {

            setSeries((ShowSeriesViewHolder)holder, (SeriesItem)item, false);
        }

        // endregion
    }

    /**
     * Clears the list and re-adds the new series with the padding row at the end again. No notify
     * call is made in this method.
     */
    public void update(ArrayList<SeriesItem> series) {

        // region REMOVE ITEMS

        items.clear();

        // endregion

        // region ADD NEW ITEMS

        items.addAll(series);
        items.add(new PaddingItem());

        // endregion
    }
}
