/*
 * Feeds a RecyclerView with station logos in a list that seems to repeat without end. The adapter
 * reports a thousand times as many rows as it holds stations, and it maps each row back to a
 * station by taking the position modulo the list size. Every row inflates the same layout and
 * loads the station's logo as a circle with a cross-fade. Clicks go to one registered listener.
 */
package ie.dalmetix.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.utils.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class StationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * This is the only view type the adapter reports, so onCreateViewHolder always takes its
     * inflating branch.
     */
    private static final int STATION_VIEW_TYPE = 1;

    private BaseApplication app;
    private StationsAdapterListener listener;

    /**
     * Holds a copy of the list passed to the constructor, so later changes to the caller's list
     * are not seen here.
     */
    private ArrayList<Object> items = new ArrayList<>();

    /**
     * Each click reads this field at the moment it happens. A listener set after binding still
     * gets later clicks, and a null listener simply drops them.
     */
    public void setOnItemClickListener(StationsAdapterListener listener) {
        this.listener = listener;
    }

    public StationsAdapter(List<StationItem> items) {
        this.items.addAll(items);
        app = BaseApplication.getInstance();
    }

    @Override
    public int getItemCount() {
        // Example: 12 stations give 12000 rows, and row 25 shows station 25 % 12 = 1, so the list
        // can be scrolled a long way before it runs out.
        return items.size() * 1000;
    }

    @Override
    public int getItemViewType(int position) {
        return STATION_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        if (viewType == STATION_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_stations_station, parent, false);
            vh = new ItemViewHolder(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {
        // Maps the virtual position back to a real index into items; see getItemCount.
        Object item = items.get(pos % items.size());

        final ItemViewHolder itemHolder = ((ItemViewHolder) holder);
        if (item instanceof StationItem) {
            final StationItem station = (StationItem) item;

            // Only http(s) URLs are loaded; otherwise the recycled image is cleared.
            if (station.getDialLogoUrl() != null && station.getDialLogoUrl().startsWith("http")) {
                // Glide is bound to the application object, so the request follows the
                // application's lifecycle rather than that of an activity or fragment.
                GlideApp.with(app)
                        .load(station.getDialLogoUrl())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(RequestOptions.circleCropTransform())
                        .into(itemHolder.imgStation);
            } else {
                // Cancelling Glide's pending request first keeps a late load for the view's
                // previous station from landing on it after it has been blanked.
                GlideApp.with(app).clear(itemHolder.imgStation);
                itemHolder.imgStation.setImageBitmap(null);
            }

            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's adapter position is a row in the repeated range, not an index
                    // into items. With 12 stations, a click on row 25 reports 25, not 1.
                    if (listener != null)
                        listener.onStationSelected(holder.getAdapterPosition());
                }
            });

            // Gives screen readers the station title, since the row shows only an image.
            itemHolder.itemView.setContentDescription(station.title);
        } else {
            itemHolder.imgStation.setImageBitmap(null);
            itemHolder.btnStation.setOnClickListener(null);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout btnStation;
        public ImageView imgStation;

        public ItemViewHolder(View view) {
            super(view);

            btnStation = (FrameLayout) view.findViewById(R.id.btnStation);
            imgStation = (ImageView) view.findViewById(R.id.imgStation);
        }
    }

    public interface StationsAdapterListener {
        public void onStationSelected(int position);
    }
}
