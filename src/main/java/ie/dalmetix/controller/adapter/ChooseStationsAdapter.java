/*
 * Builds the rows of a station-picking list from a list of page items. Each item's type value
 * doubles as the RecyclerView view type: onCreateViewHolder inflates a layout for it, and
 * onBindViewHolder fills only the title and station rows. A station row loads a circle-cropped
 * logo through Glide with the application as context. It shows or hides the selected overlay and
 * tick, and gets the shared click listener with the station object as its view tag, so the
 * listener learns which station was tapped from the tag. The list is kept by reference, not
 * copied, so changes made by the caller show up only after the adapter is notified.
 */
package ie.dalmetix.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.ChooseStationsPageItem;
import ie.dalmetix.model.ChooseStationsPageItemType;
import ie.dalmetix.utils.GlideApp;

import java.util.ArrayList;

public class ChooseStationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //*******************************************
    // Variables
    //*******************************************
    private BaseApplication app;
    /**
     * Shared by reference with the caller; positions passed to getItemViewType, getItemCount and
     * onBindViewHolder all index this same list.
     */
    private ArrayList<ChooseStationsPageItem> items;
    /**
     * One listener serves every station row, which is told apart by its tag; it is read at bind
     * time, so rows bound before setOnItemClickListener keep the old value until rebound.
     */
    private View.OnClickListener onItemClickListener;

    //*******************************************
    // Set screen listeners
    //*******************************************
    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    //*******************************************
    // Constructor
    //*******************************************
    public ChooseStationsAdapter(ArrayList<ChooseStationsPageItem> items) {
        this.items = items;
        // The application instance is used both as the Glide context and to read the talkback
        // strings.
        this.app = BaseApplication.getInstance();
    }


    //*******************************************
    // Adapter implementation
    //*******************************************
    @Override
    public int getItemViewType(int position) {
        // The enum's integer value is the view type, and onCreateViewHolder compares it against
        // the same getValue() results.
        return items.get(position).type.getValue();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // Any view type not matched below falls through to the footer layout.
        if (viewType == ChooseStationsPageItemType.TITLE.getValue()) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_title, parent, false);
            return new TitleViewHolder(view);

        } else if (viewType == ChooseStationsPageItemType.ITEM_BUTTON.getValue()) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_choose_stations_station, parent, false);
            return new ItemViewHolder(view);

        } else if (viewType == ChooseStationsPageItemType.LARGE_ITEM_BUTTON.getValue()) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_choose_stations_large_station, parent, false);
            return new ItemViewHolder(view);

        } else if (viewType == ChooseStationsPageItemType.HEADER.getValue()) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_header, parent, false);
            // The header row has nothing to bind, so the bare FooterViewHolder is enough to hold
            // it.
            return new FooterViewHolder(view);

        } else {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_footer, parent, false);
            return new FooterViewHolder(view);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChooseStationsPageItem item = items.get(position);
        // Only TITLE and the two station types are bound; header and footer rows keep their
        // inflated content.
        switch (item.type) {

            case TITLE: {
                setTitle((TitleViewHolder) holder, item);
                break;
            }

            case ITEM_BUTTON:
            case LARGE_ITEM_BUTTON: {
                // Both station sizes share ItemViewHolder, so both layouts must contain
                // imgStation, imgStationSelected and imgStationSelectedTick.
                setItem((ItemViewHolder) holder, item);
                break;
            }
        }
    }

    //*******************************************
    // Adapter methods
    //*******************************************

    public void setTitle(TitleViewHolder titleViewHolder, ChooseStationsPageItem item) {
        titleViewHolder.txtTitle.setText(R.string.choose_stations_title);
    }

    public void setItem(ItemViewHolder holder, final ChooseStationsPageItem item) {

        // Image url
        if (item.item.getOnboardingLogoUrl() != null && item.item.getOnboardingLogoUrl().startsWith("http")) {
            // Only URLs starting with "http" are loaded; otherwise the Glide request is cleared so
            // a recycled row does not keep the previous station's logo.
            GlideApp.with(app)
                    .load(item.item.getOnboardingLogoUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.imgStation);
        } else {
            GlideApp.with(app).clear(holder.imgStation);
        }

        // Show selected state
        String talkbackStationText;
        // Both branches set visibility explicitly because a recycled holder may still show the
        // state of another station.
        if (item.item.selected) {
            talkbackStationText = app.getString(R.string.talkback_choose_stations_item_selected);
            holder.imgStationSelected.setVisibility(View.VISIBLE);
            holder.imgStationSelectedTick.setVisibility(View.VISIBLE);
        } else {
            talkbackStationText = app.getString(R.string.talkback_choose_stations_item_unselected);
            holder.imgStationSelected.setVisibility(View.GONE);
            holder.imgStationSelectedTick.setVisibility(View.GONE);
        }

        // Button Click
        holder.lytButton.setOnClickListener(onItemClickListener);
        // The tag carries the station object to the shared click listener.
        holder.lytButton.setTag(item.item);

        // Set the content description
        talkbackStationText = talkbackStationText.replace("#NAME#", item.item.title);
        // The "#NAME#" placeholder in the chosen string is replaced by the station title, so a
        // string holding "#NAME#" once yields that string with the title in its place.
        holder.lytButton.setContentDescription(talkbackStationText);

    }

    //*******************************************
    // Holders
    //*******************************************
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout lytButton;
        public ImageView imgStation;
        public ImageView imgStationSelected;
        public ImageView imgStationSelectedTick;

        public ItemViewHolder(View v) {
            super(v);

            // The inflated root view itself is the clickable button, so each station layout's root
            // must be a RelativeLayout or this cast throws.
            lytButton = (RelativeLayout) v;
            imgStation = v.findViewById(R.id.imgStation);
            imgStationSelected = v.findViewById(R.id.imgStationSelected);
            imgStationSelectedTick = v.findViewById(R.id.imgStationSelectedTick);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View v) {
            super(v);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView txtTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            // The title view is only looked up here; its text is set in setTitle on every bind.
            txtTitle = itemView.findViewById(R.id.txtTitle);
        }
    }

}
