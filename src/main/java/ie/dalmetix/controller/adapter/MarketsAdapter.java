/*
 * Shows a plain list of markets, one row per MarketItem with its name. Every row has the same view
 * type. Each row's button gets the shared click listener with the MarketItem as its tag, so the
 * listener can tell which market was chosen.
 */
package ie.dalmetix.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.MarketItem;

import java.util.ArrayList;

@SuppressWarnings({"WeakerAccess", "unused", "StringConcatenationInLoop", "UnusedReturnValue"})
public class MarketsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_MARKET = 0;

    private BaseApplication app;
    // The caller's list, kept by reference; changes need a notify call on this adapter.
    private ArrayList<MarketItem> items;
    private View.OnClickListener onItemClickListener;

    public void setOnItemClickListener(View.OnClickListener listener) {
        onItemClickListener = listener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout lytButton;
        public TextView txtMarket;

        public ItemViewHolder(View v) {
            super(v);
            // The row layout's root must be a LinearLayout, since the whole row is the button.
            lytButton = (LinearLayout) v;
            txtMarket = (TextView) v.findViewById(R.id.txtMarket);
        }
    }

    public MarketsAdapter(ArrayList<MarketItem> list) {
        items = list;
        app = BaseApplication.getInstance();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_MARKET;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null only for a type other than TYPE_MARKET, which getItemViewType never returns.
        RecyclerView.ViewHolder vh = null;

        if (viewType == TYPE_MARKET) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_market, parent, false);
            vh = new MarketsAdapter.ItemViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MarketItem item = items.get(position);
        final MarketsAdapter.ItemViewHolder ivh = (MarketsAdapter.ItemViewHolder) holder;

        ivh.txtMarket.setText(item.name);
        // Rows already bound keep the listener they had, so set the listener before binding.
        ivh.lytButton.setOnClickListener(onItemClickListener);
        ivh.lytButton.setTag(item);
    }
}
