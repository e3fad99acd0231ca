/*
 * Builds the rows of a vertically scrolling podcasts page from a list of PodcastsPageItem entries.
 * Each entry's type picks both a layout and a bind routine. getItemViewType turns the enum into an
 * int, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts the
 * holder back and fills it, so all three must agree on every type. Rows that hold a horizontal
 * list get a new child adapter on each bind, which is kept in a field so notifyNowPlayingChanged
 * and updateYourSeries can refresh it later. The owner supplies the click listeners, and clickable
 * views carry their data item as a tag so one listener can serve many rows.
 */
package ie.dalmetix.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.tabs.TabLayout;
import com.renvolia.framework.player.OnDemandInfo;

import ie.dalmetix.Constants;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.PodcastsPageItem;
import ie.dalmetix.model.PodcastsPageItemType;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.utils.DateTimeManager;
import ie.dalmetix.utils.GlideApp;
import ie.dalmetix.utils.Touch;

import java.util.ArrayList;

public class PodcastsPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies strings, resources, the Glide and layout-manager context, the series feed, and
     * saved and current playback state at bind time.
     */
    private BaseApplication app; // App instance

    /**
     * This is the caller's list, held by reference, and its positions are the RecyclerView
     * positions. The caller must notify the adapter after changing it.
     */
    private ArrayList<PodcastsPageItem> items;

    /**
     * One listener serves every title row that shows a button. It learns which row was tapped from
     * the PodcastsPageItem set as the button's tag.
     */
    private View.OnClickListener onTitleClickListener;

    /**
     * The same listener is given to three lists: your series, shuffle originals and popular
     * series.
     */
    private View.OnClickListener onSeriesClickListener; // Click listener: series
    /**
     * This is used both for popular-episode rows and for the your-latest-episodes child list, so
     * the view it receives may come from either.
     */
    private View.OnClickListener onPodcastClickListener; // Click listener: podcast
    private View.OnClickListener onPodcastPlayPauseClickListener; // Click listener: podcast play
    private View.OnClickListener onPodcastMoreClickListener; // Click listener: podcast more
    private View.OnClickListener onFeaturedClickListener; // Click listener: featured
    private View.OnClickListener onRecommendedClickListener; // Click listener: recommended

    /**
     * Both this and the publishers listener are called with a null view by tabSelectedListener, so
     * they must not use their argument. They must also be set before the browse tab row can change
     * its selection.
     */
    private View.OnClickListener onCategoriesClickListener; // Click listener: categories tab
    private View.OnClickListener onPublishersClickListener; // Click listener: publishers tab
    private View.OnClickListener onCategoryClickListener; // Click listener: category
    private View.OnClickListener onPublisherClickListener; // Click listener: publisher
    /**
     * Read only when the tab row is bound, so a change shows only after that row is bound again.
     */
    private boolean categoriesTab = true; // Categories or publishers tab
    /**
     * A single instance that is re-attached on every bind of the tab row. It decides which tab was
     * picked by comparing the tab's label text with the categories string.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            // A tab labelled with R.string.podcasts_categories_tab calls the categories listener.
            // A tab with any other label, including one changed by localisation, counts as
            // publishers.
            if (tab.getText().toString().equals(app.getString(R.string.podcasts_categories_tab))) {
                onCategoriesClickListener.onClick(null);
            }
            else {
                onPublishersClickListener.onClick(null);
            }
        }

        // Only a change of selection matters here; unselecting or re-tapping a tab does nothing.
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    // Adapters
    private SeriesAdapter yourSeriesAdapter;
    /**
     * Each of these fields is replaced by a new adapter whenever its row is bound, so it always
     * points at the most recently bound list. It stays null until that row is first bound.
     */
    private PodcastAdapter yourLatestEpisodesAdapter;
    private FeaturedAdapter featuredAdapter;
    private SeriesAdapter shuffleOriginalsAdapter;
    private RecommendedAdapter recommendationsAdapter;
    private SeriesAdapter popularSeriesAdapter;

    // -------------------------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------------------------

    public PodcastsPageAdapter(ArrayList<PodcastsPageItem> items) {

        // Set items
        this.items = items;

        // Get the app instance
        app = BaseApplication.getInstance();
    }

    // -------------------------------------------------------------------------------------------
    // Preferences and listeners
    // -------------------------------------------------------------------------------------------

    public void setCategoriesTab(boolean categoriesTab) {

        // Takes effect on the next bind of the TAB_BROWSE row, so the caller must notify that row
        // to see the change at once.
        this.categoriesTab = categoriesTab;
    }

    public void setOnSeriesClickListener(View.OnClickListener listener) {

        onSeriesClickListener = listener;
    }

    public void setOnPodcastClickListener(View.OnClickListener listener) {

        onPodcastClickListener = listener;
    }

    public void setOnPodcastPlayPauseClickListener(View.OnClickListener listener) {

        // The same play/pause listener reaches popular-episode rows and the latest-episodes list
        // alike.
        onPodcastPlayPauseClickListener = listener;
    }

    public void setOnPodcastMoreClickListener(View.OnClickListener listener) {

        onPodcastMoreClickListener = listener;
    }

    public void setOnFeaturedClickListener(View.OnClickListener listener) {

        onFeaturedClickListener = listener;
    }

    public void setOnRecommendedClickListener(View.OnClickListener listener) {

        onRecommendedClickListener = listener;
    }

    public void setOnCategoriesClickListener(View.OnClickListener listener) {

        onCategoriesClickListener = listener;
    }

    public void setOnPublishersClickListener(View.OnClickListener listener) {

        onPublishersClickListener = listener;
    }

    public void setOnCategoryClickListener(View.OnClickListener listener) {

        onCategoryClickListener = listener;
    }

    public void setOnPublisherClickListener(View.OnClickListener listener) {

        onPublisherClickListener = listener;
    }

    public void setOnTitleClickListener(View.OnClickListener listener) {

        onTitleClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {

        // The enum's int value serves as the view type, and onCreateViewHolder maps it back. Two
        // constants with the same value would therefore share one layout.
        return items.get(position).type.getValue();
    }

    // -------------------------------------------------------------------------------------------
    // RecyclerView.Adapter<RecyclerView.ViewHolder> implementation
    // -------------------------------------------------------------------------------------------

    @Override
    public int getItemCount() {

        // Counts every row, including titles, dividers and the footer.
        return items.size();
    }

    /**
     * Each branch must return the holder class that onBindViewHolder casts to for the same type. A
     * mismatch throws ClassCastException at bind time.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        // TITLE
        if (type == PodcastsPageItemType.TITLE_PODCASTS.getValue()) {
            // attachToRoot is false because the RecyclerView adds the view itself. The parent is
            // still passed so that the layout params from the XML apply.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_podcasts_title, parent, false);
            return new TitleViewHolder(view);
        }

        // LIST TITLE
        else if (type == PodcastsPageItemType.TITLE_YOUR_SERIES.getValue() ||
                type == PodcastsPageItemType.TITLE_YOUR_LATEST_EPISODES.getValue() ||
                type == PodcastsPageItemType.TITLE_FEATURED.getValue() ||
                type == PodcastsPageItemType.TITLE_SHUFFLE_ORIGINALS.getValue() ||
                type == PodcastsPageItemType.TITLE_RECOMMENDED.getValue() ||
                type == PodcastsPageItemType.TITLE_POPULAR_EPISODES.getValue() ||
                type == PodcastsPageItemType.TITLE_POPULAR_SERIES.getValue() ||
                type == PodcastsPageItemType.TITLE_BROWSE.getValue()) {
            // All list titles share one layout and the same TitleViewHolder as the page title, so
            // both title layouts need txtTitle and btnTitle views.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_title, parent, false);
            return new TitleViewHolder(view);
        }

        // HORIZONTAL LISTS
        else if (type == PodcastsPageItemType.YOUR_SERIES.getValue() ||
                type == PodcastsPageItemType.YOUR_LATEST_EPISODES.getValue() ||
                type == PodcastsPageItemType.FEATURED.getValue() ||
                type == PodcastsPageItemType.SHUFFLE_ORIGINALS.getValue() ||
                type == PodcastsPageItemType.RECOMMENDED.getValue() ||
                type == PodcastsPageItemType.POPULAR_SERIES.getValue()) {
            // Six list types share one layout holding a nested RecyclerView. Which child adapter
            // it receives is decided at bind time.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_discover_list, parent, false);
            return new ListViewHolder(view);
        }

        // POPULAR EPISODE
        else if (type == PodcastsPageItemType.POPULAR_EPISODE.getValue()) {
            // This holder keeps its views for reuse, so setPodcast must reset every view it may
            // have changed for an earlier episode.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_podcast, parent, false);
            return new PodcastViewHolder(view);
        }

        // TAB
        else if (type == PodcastsPageItemType.TAB_BROWSE.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_podcasts_tab, parent, false);
            return new TabViewHolder(view);
        }

        // CATEGORY
        else if (type == PodcastsPageItemType.CATEGORY.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_podcasts_category, parent, false);
            return new CategoryViewHolder(view);
        }

        // PUBLISHER
        else if (type == PodcastsPageItemType.PUBLISHER.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_podcasts_publisher, parent, false);
            return new PublisherViewHolder(view);
        }

        // DIVIDER
        else if (type == PodcastsPageItemType.DIVIDER.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_podcasts_divider, parent, false);
            // The divider has nothing to bind, so it falls through to the default branch in
            // onBindViewHolder.
            return new EmptyViewHolder(view);
        }

        // FOOTER
        else {
            // Any type not matched above ends up here, so an unknown type renders as a footer
            // instead of failing.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_footer, parent, false);
            return new FooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The switch uses the enum itself, while onCreateViewHolder compares int values, so both
        // lists of types must be kept in step.
        PodcastsPageItem item = items.get(position);
        switch (item.type) {

            case TITLE_PODCASTS:
            case TITLE_YOUR_SERIES:
            case TITLE_YOUR_LATEST_EPISODES:
            case TITLE_FEATURED:
            case TITLE_SHUFFLE_ORIGINALS:
            case TITLE_RECOMMENDED:
            case TITLE_POPULAR_EPISODES:
            case TITLE_POPULAR_SERIES:
            case TITLE_BROWSE:
                setTitle((TitleViewHolder)holder, item);
                break;

            case YOUR_SERIES:
                setYourSeries((ListViewHolder)holder, item);
                break;

            case YOUR_LATEST_EPISODES:
                setYourLatestEpisodes((ListViewHolder)holder, item);
                break;

            case FEATURED:
                setFeatured((ListViewHolder)holder, item);
                break;

            case SHUFFLE_ORIGINALS:
                setShuffleOriginals((ListViewHolder)holder, item);
                break;

            case RECOMMENDED:
                setRecommended((ListViewHolder)holder, item);
                break;

            case POPULAR_EPISODE:
                // Only the embedded PodcastItem is passed, because an episode row shows a single
                // podcast.
                setPodcast((PodcastViewHolder)holder, item.podcastItem);
                break;

            case POPULAR_SERIES:
                setPopularSeries((ListViewHolder)holder, item);
                break;

            case TAB_BROWSE:
                setBrowseTab((TabViewHolder)holder, item);
                break;

            case CATEGORY:
                setBrowseCategory((CategoryViewHolder)holder, item);
                break;

            case PUBLISHER:
                setBrowsePublisher((PublisherViewHolder)holder, item);
                break;

            // DIVIDER, the footer and any other type have no data to fill in.
            default:
                break;
        }
    }

    // -------------------------------------------------------------------------------------------
    // Bind the list rows
    // -------------------------------------------------------------------------------------------

    public void setTitle(TitleViewHolder holder, PodcastsPageItem item) {

        holder.txtTitle.setText(item.title);

        // There are three button states. The page title gets a search icon, the featured and
        // browse titles get no button, and every other list title gets a more arrow; every visible
        // button sends taps to onTitleClickListener.
        if (item.type.equals(PodcastsPageItemType.TITLE_PODCASTS)) {

            holder.btnTitle.setImageResource(R.drawable.search_icon);
            holder.btnTitle.setOnClickListener(onTitleClickListener);
            holder.btnTitle.setTag(item);
            // The "#TITLE#" placeholder in the spoken label is replaced with the row's title.
            holder.btnTitle.setContentDescription(app.getString(R.string.talkback_open_collection_button).replace("#TITLE#", item.title));
        }
        else if (item.type.equals(PodcastsPageItemType.TITLE_FEATURED) ||
                item.type.equals(PodcastsPageItemType.TITLE_BROWSE)) {

            // Image, listener and tag are all cleared because a recycled holder may come from a
            // row that had a button. Without this, a stale arrow would stay visible and tappable.
            holder.btnTitle.setImageBitmap(null);
            holder.btnTitle.setOnClickListener(null);
            holder.btnTitle.setTag(null);
        }
        else {

            holder.btnTitle.setImageResource(R.drawable.more_arrow);
            holder.btnTitle.setOnClickListener(onTitleClickListener);
            holder.btnTitle.setTag(item);
            holder.btnTitle.setContentDescription(app.getString(R.string.talkback_open_collection_button).replace("#TITLE#", item.title));
        }
    }

    public void setYourSeries(ListViewHolder holder, PodcastsPageItem item) {

        // Every list bind repeats this setup: fixed size, nested scrolling off with the outer
        // list, and a new horizontal LinearLayoutManager on the app context.
        holder.recItems.setHasFixedSize(true);
        holder.recItems.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(app);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recItems.setLayoutManager(llm);
        // A new adapter and a new layout manager are created on every bind, so the horizontal list
        // starts again from its first item each time its row is bound.
        yourSeriesAdapter = new SeriesAdapter(item.series);
        yourSeriesAdapter.setOnItemClickListener(onSeriesClickListener);
        holder.recItems.setAdapter(yourSeriesAdapter);
    }

    public void setYourLatestEpisodes(ListViewHolder holder, PodcastsPageItem item) {

        holder.recItems.setHasFixedSize(true);
        holder.recItems.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(app);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recItems.setLayoutManager(llm);
        // Gets all three podcast listeners, so taps here reach the same handlers as the
        // popular-episode rows.
        yourLatestEpisodesAdapter = new PodcastAdapter(item.podcasts);
        yourLatestEpisodesAdapter.setOnItemClickListener(onPodcastClickListener);
        yourLatestEpisodesAdapter.setOnPlayPauseClickListener(onPodcastPlayPauseClickListener);
        yourLatestEpisodesAdapter.setOnMoreClickListener(onPodcastMoreClickListener);
        holder.recItems.setAdapter(yourLatestEpisodesAdapter);
    }

    public void setFeatured(ListViewHolder holder, PodcastsPageItem item) {

        holder.recItems.setHasFixedSize(true);
        holder.recItems.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(app);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recItems.setLayoutManager(llm);
        featuredAdapter = new FeaturedAdapter(item.featured);
        featuredAdapter.setOnItemClickListener(onFeaturedClickListener);
        holder.recItems.setAdapter(featuredAdapter);
    }

    public void setShuffleOriginals(ListViewHolder holder, PodcastsPageItem item) {

        holder.recItems.setHasFixedSize(true);
        holder.recItems.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(app);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recItems.setLayoutManager(llm);
        // Reads item.series just like the your-series row; only the PodcastsPageItem differs.
        shuffleOriginalsAdapter = new SeriesAdapter(item.series);
        shuffleOriginalsAdapter.setOnItemClickListener(onSeriesClickListener);
        holder.recItems.setAdapter(shuffleOriginalsAdapter);
    }

    public void setRecommended(ListViewHolder holder, PodcastsPageItem item) {

        holder.recItems.setHasFixedSize(true);
        holder.recItems.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(app);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recItems.setLayoutManager(llm);
        // Recommendations come from their own field of the page item and have their own listener.
        recommendationsAdapter = new RecommendedAdapter(item.recommendations);
        recommendationsAdapter.setOnItemClickListener(onRecommendedClickListener);
        holder.recItems.setAdapter(recommendationsAdapter);
    }

    /**
     * Binds one popular-episode row from the PodcastItem plus app state: the series feed, saved
     * on-demand progress and the current playback.
     */
    private void setPodcast(PodcastsPageAdapter.PodcastViewHolder holder, PodcastItem item) {

        // Set the podcast title
        holder.txtTitle.setText(item.title);

        // Show the series title if this is a podcast item
        if (item.type != null && item.type.equals("podcast")) {

            // Get the series title
            SeriesItem series = app.seriesFeed.getSeries(item.seriesId);
            // A series line appears only when the podcast's type is "podcast" and its seriesId is
            // found in app.seriesFeed. Otherwise it is hidden.
            if (series != null) {

                holder.txtSeries.setVisibility(View.VISIBLE);
                holder.txtSeries.setText(series.title);
            }
            else {

                holder.txtSeries.setVisibility(View.GONE);
            }
        }
        else {

            // Hiding the series line in both else branches removes whatever a recycled holder
            // showed before.
            holder.txtSeries.setVisibility(View.GONE);
        }

        // Show the podcast image
        if (item.imageUrl != null && item.imageUrl.startsWith("http")) {

            // Any URL starting with "http" is loaded with a cross-fade, and this includes https.
            // Anything else, including null, leaves the image empty.
            GlideApp.with(app)
                    .load(item.imageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgItem);
        }
        else {

            // Clearing cancels any Glide request still pending for this recycled view, so an
            // earlier row's image cannot land here after it has been blanked.
            GlideApp.with(app).clear(holder.imgItem);
            holder.imgItem.setImageDrawable(null);
        }

        // Calculate the duration
        int duration = item.durationSeconds * 1000;

        // Get the on demand info and calculate the time played
        OnDemandInfo odi = app.getOnDemandInfo(String.valueOf(item.id));
        // These defaults describe an episode with no saved progress: the full length from
        // durationSeconds times 1000, no progress bar and normal colours.
        int percentPlayed = 0;
        boolean onDemandInfo = false;
        boolean completed = false;
        if (odi != null) {

            // The ternary guards against a zero duration. For example, a duration of 600000 and a
            // position of 150000 give 25 percent played and 450000 remaining; the remaining value
            // then replaces the full length in the date-duration text.
            percentPlayed = odi.duration > 0 ? odi.position * 100 / odi.duration : 0;
            duration = odi.duration - odi.position;
            // At or above Constants.AUDIO_FINISHED_PERCENT, the episode counts as completed.
            if (percentPlayed >= Constants.AUDIO_FINISHED_PERCENT) { completed = true; }
            // Records that progress exists even when it is not complete, which selects the
            // partial-bar branch below.
            onDemandInfo = true;
        }

        // Show or hide the explicit display
        holder.txtExplicit.setVisibility(item.isExplicit ? View.VISIBLE : View.GONE);

        // Set the date and the duration
        holder.txtDateDuration.setText(DateTimeManager.getPodcastDateDuration(item, duration));

        // Update the color based on the player state
        if (!completed && !onDemandInfo) {

            // Hide the played bar
            holder.prgPlayed.setVisibility(View.GONE);

            // Set the text color
            holder.txtTitle.setTextColor(app.getResources().getColor(R.color.shuffle_white));
            holder.txtDateDuration.setTextColor(app.getResources().getColor(R.color.shuffle_grey));
        }
        else if (completed) {

            // Show the played bar
            holder.prgPlayed.setVisibility(View.VISIBLE);
            // A completed episode shows a full bar and dims both the title and the date text.
            holder.prgPlayed.setProgress(100);

            // Set the text color
            holder.txtTitle.setTextColor(app.getResources().getColor(R.color.shuffle_dark_grey));
            holder.txtDateDuration.setTextColor(app.getResources().getColor(R.color.shuffle_dark_grey));
        }
        else {

            // Show the played bar
            holder.prgPlayed.setVisibility(View.VISIBLE);
            // An episode in progress shows a bar filled to percentPlayed and keeps the normal
            // colours.
            holder.prgPlayed.setProgress(percentPlayed);

            // Set the text color
            holder.txtTitle.setTextColor(app.getResources().getColor(R.color.shuffle_white));
            holder.txtDateDuration.setTextColor(app.getResources().getColor(R.color.shuffle_grey));
        }

        // More button
        holder.btnMore.setOnClickListener(onPodcastMoreClickListener);
        // The podcast goes in the plain tag so the listener can tell which episode's more button
        // was tapped.
        holder.btnMore.setTag(item);
        // The keyed tag is set to true on the more, play and row buttons alike. This lets the
        // listeners tell these rows apart from other sources of the same callbacks.
        holder.btnMore.setTag(R.id.tagPodcastsPopularType, true);
        Touch.increaseTouchArea(holder.btnMore);
        // The "#TITLE#" placeholder is replaced with the episode title for the spoken label.
        String moreDescription = app.getString(R.string.talkback_podcast_more_button).replace("#TITLE#", item.title);
        holder.btnMore.setContentDescription(moreDescription);

        // Get the now playing state
        boolean nowPlaying = false;
        // Pause shows only when this episode is the one in the player and playback is not paused.
        // A paused episode, or any other episode, shows play.
        if (app.isOnDemandPlaying(item.toOnDemandItem()) && !app.isOnDemandPaused()) { nowPlaying = true; }

        // Set the play button state
        if (nowPlaying) {

            holder.btnPlayPause.setImageResource(R.drawable.player_button_pause_shadow);
            holder.btnPlayPause.setContentDescription(app.getString(R.string.talkback_pause_button));
        }
        else {

            holder.btnPlayPause.setImageResource(R.drawable.player_button_play_shadow);
            holder.btnPlayPause.setContentDescription(app.getString(R.string.talkback_play_button));
        }

        // Play button
        holder.btnPlayPause.setOnClickListener(onPodcastPlayPauseClickListener);
        // The same tags as the more button, so the play/pause listener can find the episode it
        // should act on.
        holder.btnPlayPause.setTag(item);
        holder.btnPlayPause.setTag(R.id.tagPodcastsPopularType, true);

        // Button
        holder.btnItem.setOnClickListener(onPodcastClickListener);
        // The row's root view acts as the button, so taps outside the play and more buttons open
        // the episode.
        holder.btnItem.setTag(item);
        holder.btnItem.setTag(R.id.tagPodcastsPopularType, true);
        String itemDescription = app.getString(R.string.talkback_podcast_button).replace("#TITLE#", item.title);
        holder.btnItem.setContentDescription(itemDescription);
    }

    public void setPopularSeries(ListViewHolder holder, PodcastsPageItem item) {

        holder.recItems.setHasFixedSize(true);
        holder.recItems.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(app);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recItems.setLayoutManager(llm);
        // This is the third list that shares onSeriesClickListener.
        popularSeriesAdapter = new SeriesAdapter(item.series);
        popularSeriesAdapter.setOnItemClickListener(onSeriesClickListener);
        holder.recItems.setAdapter(popularSeriesAdapter);
    }

    public void setBrowseTab(TabViewHolder holder, PodcastsPageItem item) {

        // Removing earlier listeners first keeps exactly one attached. Otherwise a reused tab row
        // would call the categories or publishers callback once for every past bind.
        holder.tabPodcasts.clearOnTabSelectedListeners();
        holder.tabPodcasts.addOnTabSelectedListener(tabSelectedListener);
        // Tab 0 is treated as categories and tab 1 as publishers, which relies on the layout's tab
        // order. When this changes the current selection, the listener attached just above fires,
        // so binding this row can itself call a callback.
        if (categoriesTab) { holder.tabPodcasts.getTabAt(0).select(); }
        else {

            holder.tabPodcasts.getTabAt(1).select();
        }
    }

    public void setBrowseCategory(CategoryViewHolder holder, PodcastsPageItem item) {

        // Show the category image
        if (item.categoryItem.imageUrl != null && item.categoryItem.imageUrl.startsWith("http")) {

            // Follows the same image rule as the episode rows: only URLs starting with "http" are
            // loaded.
            GlideApp.with(app)
                    .load(item.categoryItem.imageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgCategory);
        }
        else {

            // Clearing the request first stops an earlier category's image from arriving after the
            // blank has been set.
            GlideApp.with(app).clear(holder.imgCategory);
            holder.imgCategory.setImageDrawable(null);
        }

        // Show the category title
        holder.txtCategory.setText(item.categoryItem.title);

        // Show the button
        holder.btnCategory.setTag(item.categoryItem);
        // The category item, not the page item, is the tag that onCategoryClickListener reads.
        holder.btnCategory.setOnClickListener(onCategoryClickListener);
    }

    public void setBrowsePublisher(PublisherViewHolder holder, PodcastsPageItem item) {

        // Show the publisher logo
        if (item.publisherItem.logoUrl != null && item.publisherItem.logoUrl.startsWith("http")) {

            // The publisher row shows only a logo, loaded under the same "http" rule, and no title
            // text.
            GlideApp.with(app)
                    .load(item.publisherItem.logoUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgPublisher);
        }
        else {

            GlideApp.with(app).clear(holder.imgPublisher);
            holder.imgPublisher.setImageDrawable(null);
        }

        // Show the button
        holder.btnPublisher.setTag(item.publisherItem);
        // The publisher item is the tag that onPublisherClickListener reads.
        holder.btnPublisher.setOnClickListener(onPublisherClickListener);
    }

    // -------------------------------------------------------------------------------------------
    // Now playing
    // -------------------------------------------------------------------------------------------

    public void notifyNowPlayingChanged() {

        // Update the items
        for (int i = 0; i < items.size(); i++) {

            // Only popular-episode rows are rebound, since their play button and progress bar
            // depend on player state. Rebinding the list rows would rebuild their child adapters.
            if (items.get(i).type == PodcastsPageItemType.POPULAR_EPISODE) { notifyItemChanged(i); }
        }

        // Update your latest episodes
        if (yourLatestEpisodesAdapter != null) { yourLatestEpisodesAdapter.notifyDataSetChanged(); }
    }

    // -------------------------------------------------------------------------------------------
    // Updates
    // -------------------------------------------------------------------------------------------

    public void updateYourSeries(ArrayList<SeriesItem> series) {

        // Does nothing before the your-series row is first bound. In that case the row shows
        // item.series from its page item when it does bind.
        if (yourSeriesAdapter != null) {

            yourSeriesAdapter.update(series);
            // A full refresh is used because the new list may differ in length and order.
            yourSeriesAdapter.notifyDataSetChanged();
        }
    }

    // -------------------------------------------------------------------------------------------
    // HORIZONTAL LISTS
    // -------------------------------------------------------------------------------------------

    public static class ListViewHolder extends RecyclerView.ViewHolder {

        // Views
        RecyclerView recItems;

        // Constructor
        public ListViewHolder(View view) {

            // recItems is looked up once per holder and then reused across binds.
            super(view);

            // Linear listing
            recItems = view.findViewById(R.id.recItems);
        }
    }

    // -------------------------------------------------------------------------------------------
    // LIST TITLES
    // -------------------------------------------------------------------------------------------

    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView txtTitle;
        public ImageButton btnTitle;

        public TitleViewHolder(View view) {

            super(view);

            // Both title layouts must contain these ids, or later binds will dereference null.
            txtTitle = view.findViewById(R.id.txtTitle);
            btnTitle = view.findViewById(R.id.btnTitle);
        }
    }

    // -------------------------------------------------------------------------------------------
    // POPULAR EPISODE
    // -------------------------------------------------------------------------------------------

    public static class PodcastViewHolder extends RecyclerView.ViewHolder {

        /**
         * btnItem is the root view cast to RelativeLayout, so the row_podcast root must be a
         * RelativeLayout or the constructor throws.
         */
        public RelativeLayout btnItem;
        public ImageView imgItem;
        public ImageButton btnPlayPause;
        public TextView txtTitle;

        // Details
        public TextView txtExplicit;
        public TextView txtDateDuration;
        public TextView txtSeries;
        public ProgressBar prgPlayed;
        public ImageButton btnMore;

        // Constructor
        public PodcastViewHolder(View view) {

            super(view);

            // Main button
            btnItem = (RelativeLayout)view;

            // Podcast image
            imgItem = view.findViewById(R.id.imgItem);

            // Play button
            btnPlayPause = view.findViewById(R.id.btnPlayPause);

            // Title
            txtTitle = view.findViewById(R.id.txtTitle);

            // Explicit
            txtExplicit = view.findViewById(R.id.txtExplicit);

            // Details
            txtDateDuration = view.findViewById(R.id.txtDateDuration);
            txtSeries = view.findViewById(R.id.txtSeries);

            // Progress bar
            prgPlayed = view.findViewById(R.id.prgPlayed);

            // More button
            btnMore = view.findViewById(R.id.btnMore);
        }
    }

    // -------------------------------------------------------------------------------------------
    // TAB
    // -------------------------------------------------------------------------------------------

    public static class TabViewHolder extends RecyclerView.ViewHolder {

        public TabLayout tabPodcasts;

        public TabViewHolder(View view) {

            super(view);

            // The tab row's TabLayout, whose tabs come from the layout itself rather than from
            // this adapter.
            tabPodcasts = view.findViewById(R.id.tabPodcasts);
        }
    }

    // -------------------------------------------------------------------------------------------
    // CATEGORY / PUBLISHER
    // -------------------------------------------------------------------------------------------

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout lytCategory;
        public ImageView imgCategory;
        public TextView txtCategory;
        public View btnCategory;

        public CategoryViewHolder(View view) {

            super(view);

            // As with the episode row, the layout root must be a RelativeLayout for this cast to
            // succeed.
            lytCategory = (RelativeLayout)view;
            imgCategory = view.findViewById(R.id.imgCategory);
            txtCategory = view.findViewById(R.id.txtCategory);
            // btnCategory is a plain View that carries both the tag and the click listener.
            btnCategory = view.findViewById(R.id.btnCategory);
        }
    }

    public static class PublisherViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout lytPublisher;
        public ImageView imgPublisher;
        public View btnPublisher;

        public PublisherViewHolder(View view) {

            super(view);

            // The row_podcasts_publisher root must likewise be a RelativeLayout.
            lytPublisher = (RelativeLayout)view;
            imgPublisher = view.findViewById(R.id.imgPublisher);
            btnPublisher = view.findViewById(R.id.btnPublisher);
        }
    }

    // -------------------------------------------------------------------------------------------
    // EMPTY
    // -------------------------------------------------------------------------------------------

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        // Constructor
        public EmptyViewHolder(View view) {

            // Used for the divider, so no views are looked up because nothing is bound.
            super(view);
        }
    }

    // -------------------------------------------------------------------------------------------
    // FOOTER
    // -------------------------------------------------------------------------------------------

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        // Constructor
        public FooterViewHolder(View view) {

            // The footer layout is shown as inflated, with no data bound into it.
            super(view);
        }
    }
}
