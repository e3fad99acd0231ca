/*
 * Feeds the horizontal stream list: one row per StreamItem, followed by one padding row using the
 * row_very_large_spacing layout. The view type is chosen by each entry's class rather than a
 * stored type. Stream rows bind through the inherited StreamViewHolder and setStream.
 */
package ie.dalmetix.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.PaddingItem;
import ie.dalmetix.model.StreamItem;

import java.util.ArrayList;

@SuppressWarnings({"WeakerAccess", "unused", "StringConcatenationInLoop", "UnusedReturnValue"})
public class MusicStreamAdapter extends BaseItemAdapter {
    private static final int TYPE_ITEM = 4;
    private static final int TYPE_PADDING = 7;

    public MusicStreamAdapter(ArrayList<StreamItem> list) {
        items.addAll(list);
        // The padding entry is always appended last, so the list holds one more entry than the
        // streams given, even when none are given.
        items.add(new PaddingItem());
        app = BaseApplication.getInstance();
    }

    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);
        if (object instanceof StreamItem)
            return TYPE_ITEM;
        else
            return TYPE_PADDING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Null only for a type outside the two constants, which getItemViewType never returns.
        RecyclerView.ViewHolder vh = null;

        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_music_music, parent, false);
            vh = new StreamViewHolder(v);
        } else if (viewType == TYPE_PADDING) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_very_large_spacing, parent, false);
            vh = new EmptyViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // The padding row has nothing to bind.
        if (item instanceof StreamItem) {
            setStream((StreamViewHolder) holder, (StreamItem) item);
        }
    }
}
