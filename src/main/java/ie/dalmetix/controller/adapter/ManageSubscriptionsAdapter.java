/*
 * Lists the subscription settings page: title rows, a switch row for the notifications setting,
 * one row per series with its logo, and empty header and footer rows. The item's type value
 * chooses both the layout in onCreateViewHolder and the cast in onBindViewHolder. The title
 * holder, empty holder, setTitle and the item click listener are inherited from BaseItemAdapter,
 * while the item list and application are fields of this class. Series buttons carry their
 * SeriesItem as the tag for the shared click listener, and every switch row shares one
 * checked-change listener.
 */
package ie.dalmetix.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.ManageSubscriptionsPageItem;
import ie.dalmetix.model.ManageSubscriptionsPageItemType;
import ie.dalmetix.model.PublisherItem;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShowItem;
import ie.dalmetix.model.ShuffleUser;
import ie.dalmetix.utils.GlideApp;

import java.util.ArrayList;

@SuppressWarnings({"WeakerAccess", "unused", "StringConcatenationInLoop", "UnusedReturnValue", "CanBeFinal", "FieldCanBeLocal"})
public class ManageSubscriptionsAdapter extends BaseItemAdapter {
    private static final String TAG = "ManageSubscriptionsAdapter";

    protected BaseApplication app;
    // Kept by reference from the caller. It hides the items field inherited from BaseItemAdapter,
    // so code reading the inherited field does not see these rows.
    protected ArrayList<ManageSubscriptionsPageItem> items;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    // Every switch row gets this same listener; rows already bound keep the one they were given.
    public void setOnNewsAndUpdatesChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    public static class SwitchViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        TextView txtSubtitle;
        SwitchCompat swiItem;

        public SwitchViewHolder(View v) {
            super(v);
            txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            txtSubtitle = (TextView) v.findViewById(R.id.txtSubtitle);
            swiItem = (SwitchCompat) v.findViewById(R.id.swiItem);
        }
    }

    public static class SeriesViewHolder extends RecyclerView.ViewHolder {
        ImageView imgItem;
        TextView txtTitle;
        /**
         * The clickable part of a series row; it carries the SeriesItem as its tag.
         */
        View btnItem;

        public SeriesViewHolder(View v) {
            super(v);
            imgItem = (ImageView) v.findViewById(R.id.imgItem);
            txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            btnItem = v.findViewById(R.id.btnItem);
        }
    }

    public ManageSubscriptionsAdapter(ArrayList<ManageSubscriptionsPageItem> list) {
        items = list;
        app = BaseApplication.getInstance();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type.getValue();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ManageSubscriptionsPageItemType.SERIES.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_manage_subscriptions_series, parent, false);
            return new SeriesViewHolder(v);
        } else if (viewType == ManageSubscriptionsPageItemType.TITLE.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_manage_subscriptions_title, parent, false);
            return new TitleViewHolder(v);
        } else if (viewType == ManageSubscriptionsPageItemType.SWITCH.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_manage_subscriptions_switch, parent, false);
            return new SwitchViewHolder(v);
        } else if (viewType == ManageSubscriptionsPageItemType.HEADER.getValue()) {
            // HEADER and any unlisted type both get an EmptyViewHolder, which nothing binds.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header, parent, false);
            return new EmptyViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_footer, parent, false);
            return new EmptyViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ManageSubscriptionsPageItem item = items.get(position);
        // Title rows pass only their title string to the inherited setTitle; series rows pass the
        // nested SeriesItem.
        if (item.type == ManageSubscriptionsPageItemType.TITLE) {
            setTitle((TitleViewHolder) holder, item.title);
        } else if (item.type == ManageSubscriptionsPageItemType.SWITCH) {
            setSwitch((SwitchViewHolder) holder, item);
        } else if (item.type == ManageSubscriptionsPageItemType.SERIES) {
            setSeries((SeriesViewHolder) holder, item.series);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSwitch(SwitchViewHolder holder, ManageSubscriptionsPageItem item) {
        holder.txtTitle.setText(item.title);
        holder.txtSubtitle.setText(item.subtitle);

        // With no user the switch is left untouched, so a recycled row keeps the checked state
        // from its previous binding.
        ShuffleUser user = app.getUser_2();
        if (user != null) {
            holder.swiItem.setChecked(user.getNotificationsEnabled());
        }

        holder.swiItem.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public void setSeries(SeriesViewHolder holder, SeriesItem item) {
        holder.txtTitle.setText(item.title);

        // Logos are tried in a fixed order, each only if it starts with "http": series thumbnail,
        // series logo, show thumbnail, show logo, then publisher logo. Example: a series with no
        // URLs whose show has only an http logoUrl fails both series checks and the show
        // thumbnail, then loads the show logo.
        if (item.logoThumbnailUrl != null && item.logoThumbnailUrl.startsWith("http")) {
            GlideApp.with(app).load(item.logoThumbnailUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgItem);
        } else if (item.logoUrl != null && item.logoUrl.startsWith("http")) {
            GlideApp.with(app).load(item.logoUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgItem);
        } else {
            // The shows feed is consulted only when the series itself has no usable URL; a null
            // show falls through to the publisher.
            ShowItem show = app.showsFeed.getShow(item.showId);
            if (show != null && show.logoThumbnailUrl != null && show.logoThumbnailUrl.startsWith("http")) {
                GlideApp.with(app).load(show.logoThumbnailUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.imgItem);
            } else if (show != null && show.logoUrl != null && show.logoUrl.startsWith("http")) {
                GlideApp.with(app).load(show.logoUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.imgItem);
            } else {
                // The publisher lookup happens only after both show URLs fail or no show is found.
                PublisherItem publisher = app.publishersFeed.getPublisher(item.publisherId);
                if (publisher != null && publisher.logoUrl != null && publisher.logoUrl.startsWith("http")) {
                    GlideApp.with(app).load(publisher.logoUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(holder.imgItem);
                } else {
                    // Clearing cancels any load pending from the recycled row's earlier series
                    // before the image is emptied.
                    GlideApp.with(app).clear(holder.imgItem);
                    holder.imgItem.setImageBitmap(null);
                }

            }
        }

        // The tag lets the inherited item click listener tell which series was tapped.
        holder.btnItem.setTag(item);
        holder.btnItem.setOnClickListener(onItemClickListener);
    }
}
