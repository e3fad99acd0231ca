/*
 * Feeds a vertical RecyclerView from a list of DiscoverPageItem rows, where each row's type picks
 * one of three holders: a section title, a horizontal nested list, or a footer. Click listeners
 * are set on this adapter through setters and passed on to the nested adapters each time a list
 * row is bound, so they must be set before binding to reach that row. Binding a list row builds a
 * new child adapter and keeps it in a field. The update methods refresh through that kept adapter
 * and do nothing until the matching row has been bound once.
 */
package ie.dalmetix.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.DiscoverPageItem;
import ie.dalmetix.model.DiscoverPageItemType;
import ie.dalmetix.model.StationItem;

import java.util.ArrayList;

public class DiscoverPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Listeners are only read while a row binds; setting one afterwards leaves an already bound
     * row unchanged until it is bound again.
     */
    private View.OnClickListener onTitleClickListener;
    private View.OnClickListener onLiveNowClickListener;
    private View.OnClickListener onLiveNowPlayPauseClickListener;
    private View.OnClickListener onFeaturedClickListener;
    private View.OnClickListener onRecommendedClickListener;
    private View.OnClickListener onRecommendedSubscribeClickListener;
    private View.OnClickListener onNewReleasesClickListener;
    private View.OnClickListener onNewReleasesPlayPauseClickListener;
    private View.OnClickListener onNewReleasesMoreClickListener;
    /**
     * Positions in this list are the adapter positions, and getItemCount follows its size; the
     * list is held by reference exactly as passed in.
     */
    private ArrayList<DiscoverPageItem> items;

    /**
     * One horizontal layout manager per section, created once in the constructor and reused on
     * every bind of that section's row.
     */
    private LinearLayoutManager liveNowLayoutManager;
    private LinearLayoutManager featuredLayoutManager;
    private LinearLayoutManager recommendationsLayoutManager;
    private LinearLayoutManager newReleasesLayoutManager;
    /**
     * Most recent child adapter built for each section; null until that section's row is first
     * bound, which the update methods check before using it.
     */
    private StreamAdapter liveNowAdapter;
    private FeaturedAdapter featuredAdapter;
    private RecommendedAdapter recommendationsAdapter;
    private PodcastAdapter newReleasesAdapter;
    private BaseApplication app;

    public void setOnTitleClickListener(View.OnClickListener onTitleClickListener) {
        this.onTitleClickListener = onTitleClickListener;
    }

    public void setOnLiveNowClickListener(View.OnClickListener onLiveNowClickListener) {
        this.onLiveNowClickListener = onLiveNowClickListener;
    }

    public void setOnLiveNowPlayPauseClickListener(View.OnClickListener onLiveNowPlayPauseClickListener) {
        this.onLiveNowPlayPauseClickListener = onLiveNowPlayPauseClickListener;
    }

    public void setOnFeaturedClickListener(View.OnClickListener onFeaturedClickListener) {
        this.onFeaturedClickListener = onFeaturedClickListener;
    }

    public void setOnRecommendedClickListener(View.OnClickListener onRecommendedClickListener) {
        this.onRecommendedClickListener = onRecommendedClickListener;
    }

    public void setOnRecommendedSubscribeClickListener(View.OnClickListener onRecommendedSubscribeClickListener) {
        this.onRecommendedSubscribeClickListener = onRecommendedSubscribeClickListener;
    }

    public void setOnNewReleasesClickListener(View.OnClickListener onNewReleasesClickListener) {
        this.onNewReleasesClickListener = onNewReleasesClickListener;
    }

    public void setOnNewReleasesPlayPauseClickListener(View.OnClickListener onNewReleasesPlayPauseClickListener) {
        this.onNewReleasesPlayPauseClickListener = onNewReleasesPlayPauseClickListener;
    }

    public void setOnNewReleasesMoreClickListener(View.OnClickListener onNewReleasesMoreClickListener) {
        this.onNewReleasesMoreClickListener = onNewReleasesMoreClickListener;
    }

    public DiscoverPageAdapter(ArrayList<DiscoverPageItem> items) {
        this.items = items;
        // The application instance is the context for all four layout managers and for the string
        // lookup in setTitle.
        app = BaseApplication.getInstance();

        liveNowLayoutManager = new LinearLayoutManager(app);
        liveNowLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        featuredLayoutManager = new LinearLayoutManager(app);
        featuredLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendationsLayoutManager = new LinearLayoutManager(app);
        recommendationsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        newReleasesLayoutManager = new LinearLayoutManager(app);
        newReleasesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the int from the item's type enum, so onCreateViewHolder can compare it
        // against the same getValue() results.
        return items.get(position).type.getValue();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Any of the four title values gets a title row and the four list values a list row; every
        // other value falls through to a footer row.
        if (viewType == DiscoverPageItemType.TITLE_LIVE_NOW.getValue() ||
                viewType == DiscoverPageItemType.TITLE_FEATURED.getValue() ||
                viewType == DiscoverPageItemType.TITLE_RECOMMENDED.getValue() ||
                viewType == DiscoverPageItemType.TITLE_NEW_RELEASES.getValue()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_title,parent,false);
            return new TitleViewHolder(view);
        } else if (viewType == DiscoverPageItemType.LIVE_NOW.getValue() ||
                viewType == DiscoverPageItemType.FEATURED.getValue() ||
                viewType == DiscoverPageItemType.RECOMMENDED.getValue() ||
                viewType == DiscoverPageItemType.NEW_RELEASES.getValue()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_discover_list,parent,false);
            return new ListViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_footer,parent,false);
            return new FooterViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each case casts the holder to the class that onCreateViewHolder built for this same
        // type, so the two methods must keep matching groups; types not listed leave the footer
        // untouched.
        DiscoverPageItem item = items.get(position);

        switch (item.type) {
            case TITLE_LIVE_NOW:
            case TITLE_FEATURED:
            case TITLE_RECOMMENDED:
            case TITLE_NEW_RELEASES:
                setTitle((TitleViewHolder) holder, item);
                break;

            case LIVE_NOW:
                setLiveNow((ListViewHolder) holder, item);
                break;

            case FEATURED:
                setFeatured((ListViewHolder) holder, item);
                break;

            case RECOMMENDED:
                setRecommended((ListViewHolder) holder, item);
                break;

            case NEW_RELEASES:
                setNewReleases((ListViewHolder) holder, item);
                break;

            default:
                break;
        }
    }

    /**
     * Holds a section title's text and the image button beside it.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView txtTitle;
        public ImageButton btnTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            btnTitle = (ImageButton) itemView.findViewById(R.id.btnTitle);
        }
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder {

        /**
         * Nested horizontal list shown inside a list row.
         */
        RecyclerView recItems;

        public ListViewHolder(View itemView) {
            super(itemView);
            recItems = (RecyclerView) itemView.findViewById(R.id.recItems);
        }
    }

    /**
     * Has no views to bind; only its inflated layout is shown.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setTitle(TitleViewHolder holder, DiscoverPageItem item) {
        holder.txtTitle.setText(item.title);

        // Only live-now and recommended titles get an active button. Example: for a title
        // "Podcasts", the content description is the talkback string with its #TITLE# token
        // replaced by "Podcasts".
        if (item.type.equals(DiscoverPageItemType.TITLE_LIVE_NOW)) {
            holder.btnTitle.setImageResource(R.drawable.search_icon);
            holder.btnTitle.setOnClickListener(onTitleClickListener);
            // The item goes on the button's tag so the one shared onTitleClickListener can tell
            // from View.getTag which section's button was tapped.
            holder.btnTitle.setTag(item);
            holder.btnTitle.setContentDescription(app.getString(R.string.talkback_open_collection_button).replace("#TITLE#",item.title));
        } else if (item.type.equals(DiscoverPageItemType.TITLE_RECOMMENDED)) {
            holder.btnTitle.setImageResource(R.drawable.more_arrow);
            holder.btnTitle.setOnClickListener(onTitleClickListener);
            holder.btnTitle.setTag(item);
            holder.btnTitle.setContentDescription(app.getString(R.string.talkback_open_collection_button).replace("#TITLE#",item.title));
        } else {
            // Other titles clear image, listener and tag, because a recycled holder may still
            // carry them from an earlier live-now or recommended title.
            holder.btnTitle.setImageBitmap(null);
            holder.btnTitle.setOnClickListener(null);
            holder.btnTitle.setTag(null);
        }
    }

    public void setLiveNow(ListViewHolder holder, DiscoverPageItem item) {
        // Fixed size tells the nested list that changes to its items won't change its own size;
        // turning nested scrolling off stops its scrolls from being handed to the outer list.
        holder.recItems.setHasFixedSize(true);
        holder.recItems.setNestedScrollingEnabled(false);
        holder.recItems.setLayoutManager(liveNowLayoutManager);
        // A new StreamAdapter is built on every bind and replaces the stored one, so updateLiveNow
        // always reaches the adapter from the latest bind.
        liveNowAdapter = new StreamAdapter(item.liveStations);
        liveNowAdapter.setOnItemClickListener(onLiveNowClickListener);
        liveNowAdapter.setOnPlayPauseClickListener(onLiveNowPlayPauseClickListener);
        holder.recItems.setAdapter(liveNowAdapter);
    }

    public void setFeatured(ListViewHolder holder, DiscoverPageItem item) {
        holder.recItems.setHasFixedSize(true);
        holder.recItems.setNestedScrollingEnabled(false);
        holder.recItems.setLayoutManager(featuredLayoutManager);
        // Featured rows take only an item click listener.
        featuredAdapter = new FeaturedAdapter(item.featured);
        featuredAdapter.setOnItemClickListener(onFeaturedClickListener);
        holder.recItems.setAdapter(featuredAdapter);
    }

    public void setRecommended(ListViewHolder holder, DiscoverPageItem item) {
        holder.recItems.setHasFixedSize(true);
        holder.recItems.setNestedScrollingEnabled(false);
        holder.recItems.setLayoutManager(recommendationsLayoutManager);
        recommendationsAdapter = new RecommendedAdapter(item.recommendations);
        recommendationsAdapter.setOnItemClickListener(onRecommendedClickListener);
        recommendationsAdapter.setOnPlayPauseClickListener(onLiveNowPlayPauseClickListener);
        holder.recItems.setAdapter(recommendationsAdapter);
    }

    public void setNewReleases(ListViewHolder holder, DiscoverPageItem item) {
        holder.recItems.setHasFixedSize(true);
        holder.recItems.setNestedScrollingEnabled(false);
        holder.recItems.setLayoutManager(newReleasesLayoutManager);
        // New-release rows get three listeners: item click, play/pause and more.
        newReleasesAdapter = new PodcastAdapter(item.newReleases);
        newReleasesAdapter.setOnItemClickListener(onNewReleasesClickListener);
        newReleasesAdapter.setOnPlayPauseClickListener(onNewReleasesPlayPauseClickListener);
        newReleasesAdapter.setOnMoreClickListener(onNewReleasesMoreClickListener);
        holder.recItems.setAdapter(newReleasesAdapter);
    }

    /**
     * Hands the new stations to the stored live-now adapter and redraws all of its items; ignored
     * if no live-now row has been bound yet.
     */
    public void updateLiveNow(ArrayList<StationItem> liveNow) {
        if (liveNowAdapter != null) {
            liveNowAdapter.update(liveNow);
            liveNowAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes no new data and only redraws, so the change must already be made in the list the
     * adapter was built from (item.recommendations).
     */
    public void updateRecommended() {
        if (recommendationsAdapter != null) {
            recommendationsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes no new data and only redraws, so the change must already be made in item.newReleases,
     * the list the adapter was built from.
     */
    public void updateNewReleases() {
        if (newReleasesAdapter != null) {
            newReleasesAdapter.notifyDataSetChanged();
        }
    }
}
