/*
 * Adapts a list of stations for a RecyclerView, using the shared holders and the setStation
 * binding from BaseItemAdapter. One padding row is always appended after the last station. Station
 * rows and the padding row are told apart by the runtime class of each entry, and update swaps in
 * a new list while keeping the padding at the end.
 */
package ie.dalmetix.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.PaddingItem;
import ie.dalmetix.model.StationItem;

import java.util.ArrayList;

public class StreamAdapter extends BaseItemAdapter {


    /**
     * RecyclerView only needs the two codes to differ from each other, and getItemViewType and
     * onCreateViewHolder must agree on them.
     */
    private static final int STATION_VIEW_TYPE = 4;
    private static final int PADDING_VIEW_TYPE = 7;


    public StreamAdapter(ArrayList<StationItem> items) {
        this.items.addAll(items);
        this.items.add(new PaddingItem());

        app = BaseApplication.getInstance();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a station gets the padding type; the constructor and update only
        // ever add the trailing PaddingItem besides stations.
        if (items.get(position) instanceof StationItem)
            return STATION_VIEW_TYPE;
        else return PADDING_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        if (viewType == STATION_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_discover_live_now, parent, false);
            vh = new BaseItemAdapter.StationViewHolder(view);
        } else if (viewType == PADDING_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_very_large_spacing, parent, false);
            vh = new BaseItemAdapter.EmptyViewHolder(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // Padding rows are left unbound because the spacing layout carries no data.
        Object item = items.get(pos);

        if (item instanceof StationItem) {
            setStation((StationViewHolder) holder, (StationItem) item);
        }
    }

    public void update(ArrayList<StationItem> items) {
        // Clearing first and then re-adding the padding keeps exactly one padding row at the end,
        // so for example 3 stations give 4 entries.
        this.items.clear();

        this.items.addAll(items);
        this.items.add(new PaddingItem());
        app = BaseApplication.getInstance();
    }
}
